package iaik.ades.cades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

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
	 * Extract the validation data of a time-stamp token together with that of the signed data
	 * holding it.
	 * @param token the time-stamp token's signed data
	 * @param holder the signed data that holds the time-stamp
	 */
	public CAdESCertificateValidationData(SignedDataStream token, SignedDataStream holder) {
		this(token);
		CAdESCertificateValidationData held = new CAdESCertificateValidationData(holder);
		this.certificates.addAll(held.certificates);
		Set<X509CRL> crls = this.revocationData.getCrlData();
		crls.addAll(held.revocationData.getCrlData());
		Set<OCSPResponse> ocsps = this.revocationData.getOcspData();
		ocsps.addAll(held.revocationData.getOcspData());
		this.revocationData = new CAdESRevocationData(crls.toArray(new X509CRL[0]), ocsps.toArray(new OCSPResponse[0]));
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
