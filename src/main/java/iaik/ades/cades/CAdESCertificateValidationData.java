package iaik.ades.cades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CAdESCertificateValidationData implements
		CertificateValidationData {
	
	private Set<X509Certificate> certificates;
	private CAdESRevocationData revocationData;
	
	/**
	 * Extract all certificate validation data from signed data.
	 * @param data
	 */
	public CAdESCertificateValidationData(SignedDataStream data) {
		this.certificates = new HashSet<X509Certificate>(Arrays.asList(data.getX509Certificates()));
		try {
			this.revocationData = new CAdESRevocationData(data.getRevocationInfoChoices());
		} catch (CMSParsingException e) {
			this.revocationData = new CAdESRevocationData();
		}
	}
	
	/**
	 * Empty validation data container.
	 */
	public CAdESCertificateValidationData() {
		this.certificates = new HashSet<X509Certificate>();
		this.revocationData = new CAdESRevocationData();
	}

	@Override
	public Set<X509Certificate> getCertificateData() {
		return this.certificates;
	}

	@Override
	public RevocationData getRevocationData() {
		return this.revocationData;
	}

}
