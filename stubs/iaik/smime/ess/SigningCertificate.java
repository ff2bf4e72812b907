// Stand-in for the outside classes iaik.smime.ess.SigningCertificate and SigningCertificateV2: wraps BouncyCastle's ESS attributes.
package iaik.smime.ess;

import org.bouncycastle.asn1.ess.SigningCertificateV2;

/**
 * The value of a signing-certificate (v1) or signing-certificate-v2 attribute.
 */
public class SigningCertificate {

	/**
	 * The certificate identifiers, the signer's first.
	 */
	private final ESSCertID[] certIds;

	/**
	 * @param v1 a signing-certificate value
	 */
	public SigningCertificate(org.bouncycastle.asn1.ess.SigningCertificate v1) {
		org.bouncycastle.asn1.ess.ESSCertID[] ids = v1.getCerts();
		certIds = new ESSCertID[ids.length];
		for (int i = 0; i < ids.length; i++) {
			certIds[i] = new ESSCertID(ids[i]);
		}
	}

	/**
	 * @param v2 a signing-certificate-v2 value
	 */
	public SigningCertificate(SigningCertificateV2 v2) {
		org.bouncycastle.asn1.ess.ESSCertIDv2[] ids = v2.getCerts();
		certIds = new ESSCertID[ids.length];
		for (int i = 0; i < ids.length; i++) {
			certIds[i] = new ESSCertID(ids[i]);
		}
	}

	/**
	 * @return the certificate identifiers, never null
	 */
	public ESSCertID[] getESSCertIDs() {
		return certIds.clone();
	}
}
