/*
 * Holds one proof of existence: its time, algorithm name, type, certificate with chain, and
 * revocation data. The single constructor fixes each value and its getter returns it unchanged. No
 * argument is checked, so any value may be null. The chain set is shared with the caller, not
 * copied.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

public class POEFormatImpl implements POEFormat {
	
	private Date time;
	private String algorithm;
	private POEType poeType;
	
	private X509Certificate certificate;
	private Set<X509Certificate> chain;

	private RevocationData revocationData;
	
	public POEFormatImpl(Date time, String algorithm, POEType poeType,
			X509Certificate certificate, Set<X509Certificate> chain,
			RevocationData revocationData) {
		this.time = time;
		this.algorithm = algorithm;
		this.poeType = poeType;
		this.certificate = certificate;
		this.chain = chain;
		this.revocationData = revocationData;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public POEType getPOEType() {
		return poeType;
	}

	@Override
	public X509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public Set<X509Certificate> getChain() {
		return chain;
	}

	@Override
	public RevocationData getRevocationData() {
		return revocationData;
	}
	
}
