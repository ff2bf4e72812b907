// Stand-in for the outside class iaik.tsp.TimeStampToken: wraps BouncyCastle's TimeStampToken.
package iaik.tsp;

import iaik.asn1.CodingException;
import iaik.x509.X509Certificate;

import java.io.IOException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * An RFC 3161 time-stamp token: a SignedData over a TSTInfo.
 */
public class TimeStampToken {

	/**
	 * The wrapped token.
	 */
	private final org.bouncycastle.tsp.TimeStampToken token;

	/**
	 * Parses a token.
	 *
	 * @param der the DER encoding of the token's ContentInfo
	 * @throws CodingException if it is no time-stamp token
	 */
	public TimeStampToken(byte[] der) throws CodingException {
		try {
			token = new org.bouncycastle.tsp.TimeStampToken(new CMSSignedData(der));
		} catch (Exception e) {
			throw new CodingException("no time-stamp token: " + e.getMessage());
		}
	}

	/**
	 * @return the DER encoding of the token's ContentInfo
	 */
	public byte[] getEncoded() {
		try {
			return token.getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the time-stamp info
	 */
	public TSTInfo getTSTInfo() {
		return new TSTInfo(token.getTimeStampInfo());
	}

	/**
	 * Verifies the token's signature with the TSA certificate, which the token's signer identifier
	 * must name. The certificate's validity is not judged here.
	 *
	 * @param tsaCert the TSA certificate
	 * @throws TspVerificationException if the certificate is missing or not the signer's, or the
	 *         signature does not verify
	 */
	public void verifyTimeStampToken(X509Certificate tsaCert) throws TspVerificationException {
		if (tsaCert == null) {
			throw new TspVerificationException("no TSA certificate");
		}
		try {
			if (!token.getSID().match(new X509CertificateHolder(tsaCert.toByteArray()))) {
				throw new TspVerificationException("the certificate is not the token's signer");
			}
			if (!token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert.getPublicKey()))) {
				throw new TspVerificationException("the token's signature does not verify");
			}
		} catch (TspVerificationException e) {
			throw e;
		} catch (Exception e) {
			throw new TspVerificationException("the token's signature does not verify: " + e.getMessage());
		}
	}
}
