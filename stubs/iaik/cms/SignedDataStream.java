// Stand-in for the outside class iaik.cms.SignedDataStream: parses a CMS SignedData with BouncyCastle's CMSSignedData.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * A CMS SignedData (in its ContentInfo) with its content: the encapsulated content, or the
 * detached content set with {@link #setInputStream(InputStream)}.
 */
public class SignedDataStream {

	/**
	 * Mode: the content is encapsulated.
	 */
	public static final int IMPLICIT = 1;

	/**
	 * Mode: the content is detached (not included).
	 */
	public static final int EXPLICIT = 2;

	/**
	 * The DER encoding as read.
	 */
	private final byte[] der;

	/**
	 * The parsed structure; rebuilt with the detached content once it is set.
	 */
	private CMSSignedData cms;

	/**
	 * The signed content, null while a detached content is missing.
	 */
	private byte[] content;

	/**
	 * IMPLICIT or EXPLICIT.
	 */
	private final int mode;

	/**
	 * Reads and parses a ContentInfo holding a SignedData.
	 *
	 * @param cmsDer the encoding
	 * @throws CMSParsingException if it is no SignedData
	 * @throws IOException if reading fails
	 */
	public SignedDataStream(InputStream cmsDer) throws CMSParsingException, IOException {
		der = cmsDer.readAllBytes();
		try {
			cms = new CMSSignedData(der);
			if (cms.isDetachedSignature() || cms.getSignedContent() == null) {
				mode = EXPLICIT;
			} else {
				mode = IMPLICIT;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				cms.getSignedContent().write(out);
				content = out.toByteArray();
			}
		} catch (org.bouncycastle.cms.CMSException | RuntimeException e) {
			throw new CMSParsingException("no CMS SignedData: " + e.getMessage());
		}
	}

	/**
	 * Sets the detached content; the stream is read fully.
	 *
	 * @param detachedContent the content that was signed
	 */
	public void setInputStream(InputStream detachedContent) {
		try {
			content = detachedContent.readAllBytes();
			cms = new CMSSignedData(new CMSProcessableByteArray(content), der);
		} catch (IOException | org.bouncycastle.cms.CMSException e) {
			throw new IllegalArgumentException("cannot read the detached content: " + e.getMessage(), e);
		}
	}

	/**
	 * @return a stream over the signed content, or null if a detached content was not set
	 */
	public InputStream getInputStream() {
		return content == null ? null : new ByteArrayInputStream(content);
	}

	/**
	 * @return IMPLICIT (1) or EXPLICIT (2, detached)
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @return the DER encoding (the ContentInfo) as read
	 */
	public byte[] getEncoded() {
		return der.clone();
	}

	/**
	 * @return the signer infos, in encoding order
	 */
	public SignerInfo[] getSignerInfos() {
		SignerInfo[] result = new SignerInfo[signers().size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new SignerInfo(this, i);
		}
		return result;
	}

	/**
	 * @return the BouncyCastle signer informations of the current structure
	 */
	List<SignerInformation> signers() {
		return new ArrayList<SignerInformation>(cms.getSignerInfos().getSigners());
	}

	/**
	 * @return the X.509 certificates of the certificates field, never null
	 */
	public X509Certificate[] getX509Certificates() {
		List<X509Certificate> result = new ArrayList<X509Certificate>();
		for (X509CertificateHolder holder : cms.getCertificates().getMatches(null)) {
			try {
				result.add(new X509Certificate(holder.getEncoded()));
			} catch (CertificateException | IOException e) {
				// not readable by the JDK: skipped
			}
		}
		return result.toArray(new X509Certificate[0]);
	}

	/**
	 * @return the CRLs and OCSP responses (RFC 5940) of the crls field, never null
	 */
	public RevocationInfoChoices getRevocationInfoChoices() {
		List<X509CRLHolder> crls = new ArrayList<X509CRLHolder>(cms.getCRLs().getMatches(null));
		List<ASN1Encodable> ocsps = new ArrayList<ASN1Encodable>(
				cms.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response).getMatches(null));
		return new RevocationInfoChoices(crls, ocsps);
	}

	/**
	 * Verifies the signature of the signer that the certificate identifies: the content digest
	 * against the message-digest attribute, then the signature value with the certificate's key.
	 *
	 * @param signerCert the signer's certificate
	 * @return the verified signer info
	 * @throws InvalidContentHashException if the content digest does not match
	 * @throws InvalidSignatureValueException if the signature value does not verify
	 * @throws CMSSignatureException if no signer matches, the content is missing or the
	 *         algorithms are unknown
	 */
	public SignerInfo verify(X509Certificate signerCert) throws CMSSignatureException {
		if (signerCert == null) {
			throw new CMSSignatureException("no signer certificate");
		}
		if (content == null) {
			throw new CMSSignatureException("the detached content is missing");
		}
		SignerInfo[] infos = getSignerInfos();
		for (int i = 0; i < infos.length; i++) {
			if (infos[i].isSignerCertificate(signerCert)) {
				verify(signers().get(i), signerCert);
				return infos[i];
			}
		}
		throw new CMSSignatureException("no signer info for certificate " + signerCert.getSubjectDN());
	}

	/**
	 * Verifies one signer information.
	 */
	private void verify(SignerInformation si, X509Certificate signerCert) throws CMSSignatureException {
		try {
			if (si.getSignedAttributes() != null) {
				org.bouncycastle.asn1.cms.Attribute md = si.getSignedAttributes().get(CMSAttributes.messageDigest);
				if (md == null) {
					throw new CMSSignatureException("no message-digest attribute");
				}
				String alg = new AlgorithmID(si.getDigestAlgorithmID()).getImplementationName();
				byte[] digest = MessageDigest.getInstance(alg).digest(content);
				if (!Arrays.equals(digest, ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets())) {
					throw new InvalidContentHashException("the content digest does not match the message-digest attribute");
				}
			}
			// the verifier is built from the key alone: certificate validity is not judged here
			if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCert.getPublicKey()))) {
				throw new InvalidSignatureValueException("the signature value does not verify");
			}
		} catch (NoSuchAlgorithmException | OperatorCreationException e) {
			throw new CMSSignatureException("unsupported algorithm: " + e.getMessage());
		} catch (org.bouncycastle.cms.CMSException | RuntimeException e) {
			throw new CMSSignatureException("signature verification failed: " + e.getMessage());
		}
	}
}
