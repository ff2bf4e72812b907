/*
 * Holds a set of certificates and their revocation data exactly as given to the constructor. Both
 * getters return the stored references, so changes made to the set through one holder are seen
 * through the other.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Set;

public class CertificateValidationDataImpl implements CertificateValidationData {
	
	private Set<X509Certificate> certificates;
	private RevocationData revocationData;
	
	/**
	 * Constructor.
	 * @param certificates
	 * @param revocationData
	 */
	public CertificateValidationDataImpl(Set<X509Certificate> certificates,
			RevocationData revocationData) {
		this.certificates = certificates;
		this.revocationData = revocationData;
	}

	@Override
	public Set<X509Certificate> getCertificateData() {
		return certificates;
	}

	@Override
	public RevocationData getRevocationData() {
		return revocationData;
	}

}
