// Stand-in for the outside time-stamp token class of a XAdES time-stamp (reached through iaik.xml.crypto.xades.XAdESTimeStamp): wraps BouncyCastle's TimeStampToken.
package iaik.xml.crypto.xades;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * An RFC 3161 time-stamp token of a xades:EncapsulatedTimeStamp.
 */
public class XAdESTimeStampToken {

	/**
	 * The provider the token's signature is verified with.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	private final TimeStampToken token;

	/**
	 * @param der the DER of the token (a CMS ContentInfo)
	 * @throws IllegalArgumentException if it is no time-stamp token
	 */
	XAdESTimeStampToken(byte[] der) {
		try {
			token = new TimeStampToken(new CMSSignedData(der));
		} catch (Exception e) {
			throw new IllegalArgumentException("no time-stamp token: " + e.getMessage(), e);
		}
	}

	/**
	 * @return genTime
	 */
	public Date getTime() {
		return token.getTimeStampInfo().getGenTime();
	}

	/**
	 * @return the bare name of the imprint's hash algorithm, e.g. SHA256
	 */
	public String getHashAlgorithm() {
		return new AlgorithmID(token.getTimeStampInfo().getHashAlgorithm()).getName();
	}

	/**
	 * @return true if the token's signature verifies with the certificate's key
	 */
	public boolean validateSignature(X509Certificate certificate) throws Exception {
		return token.getSID().match(new X509CertificateHolder(certificate.getEncoded()))
				&& token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(certificate));
	}

	/**
	 * @return the certificates in the token
	 */
	public List<X509Certificate> getCertificates() {
		List<X509Certificate> result = new ArrayList<X509Certificate>();
		for (X509CertificateHolder holder : token.getCertificates().getMatches(null)) {
			try {
				result.add(new X509Certificate(holder.getEncoded()));
			} catch (Exception e) {
				// not decodable
			}
		}
		return result;
	}

	/**
	 * @return the CRLs in the token
	 */
	public List<X509CRL> getCRLs() {
		List<X509CRL> result = new ArrayList<X509CRL>();
		for (Object holder : token.getCRLs().getMatches(null)) {
			try {
				result.add(new X509CRL(((X509CRLHolder) holder).getEncoded()));
			} catch (Exception e) {
				// not decodable
			}
		}
		return result;
	}

	/**
	 * @return the certificate among the candidates that the token names as its signer, or null
	 */
	public X509Certificate getSignerCertificate(Collection<? extends X509Certificate> candidates) {
		for (X509Certificate certificate : candidates) {
			try {
				if (token.getSID().match(new X509CertificateHolder(certificate.getEncoded()))) {
					return certificate;
				}
			} catch (Exception e) {
				// not comparable
			}
		}
		return null;
	}

	/**
	 * @return true if the message imprint is the hash of the data
	 */
	boolean imprintMatches(byte[] data) throws Exception {
		DigestCalculator calculator = new BcDigestCalculatorProvider().get(token.getTimeStampInfo().getHashAlgorithm());
		OutputStream out = calculator.getOutputStream();
		out.write(data);
		out.close();
		return Arrays.equals(calculator.getDigest(), token.getTimeStampInfo().getMessageImprintDigest());
	}
}
