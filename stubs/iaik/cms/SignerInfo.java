// Stand-in for the outside class iaik.cms.SignerInfo: wraps BouncyCastle's SignerInformation.
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.smime.ess.SigningCertificate;
import iaik.x509.X509Certificate;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;

/**
 * One SignerInfo of a {@link SignedDataStream}.
 */
public class SignerInfo {

	/**
	 * The SignedData holding this signer info.
	 */
	private final SignedDataStream signedData;

	/**
	 * The position among the signer infos.
	 */
	private final int index;

	/**
	 * @param signedData the SignedData holding this signer info
	 * @param index its position among the signer infos
	 */
	SignerInfo(SignedDataStream signedData, int index) {
		this.signedData = signedData;
		this.index = index;
	}

	/**
	 * @return the current BouncyCastle signer information
	 */
	private SignerInformation info() {
		return signedData.signers().get(index);
	}

	/**
	 * @return the SignedData holding this signer info (and the signed content)
	 */
	public SignedDataStream getSignedDataStream() {
		return signedData;
	}

	/**
	 * @return the signatureAlgorithm field, e.g. RSA or SHA256WITHECDSA
	 */
	public AlgorithmID getSignatureAlgorithm() {
		return new AlgorithmID(info().toASN1Structure().getDigestEncryptionAlgorithm());
	}

	/**
	 * @return the digestAlgorithm field, e.g. SHA256
	 */
	public AlgorithmID getDigestAlgorithm() {
		return new AlgorithmID(info().getDigestAlgorithmID());
	}

	/**
	 * @return the octets of the signature field
	 */
	public byte[] getSignatureValue() {
		return info().getSignature();
	}

	/**
	 * @return the DER encoding of this SignerInfo
	 */
	public byte[] getEncoded() {
		try {
			return info().toASN1Structure().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param type the attribute type
	 * @return the first signed attribute of that type, or null if there is none
	 */
	public Attribute getSignedAttribute(ObjectID type) {
		AttributeTable table = info().getSignedAttributes();
		org.bouncycastle.asn1.cms.Attribute attr = table == null ? null : table.get(new ASN1ObjectIdentifier(type.getID()));
		return attr == null ? null : new Attribute(attr);
	}

	/**
	 * @return the unsigned attributes in encoding order, never null
	 */
	public Attribute[] getUnsignedAttributes() {
		AttributeTable table = info().getUnsignedAttributes();
		org.bouncycastle.asn1.cms.Attribute[] attrs = table == null ? new org.bouncycastle.asn1.cms.Attribute[0]
				: table.toASN1Structure().getAttributes();
		Attribute[] result = new Attribute[attrs.length];
		for (int i = 0; i < attrs.length; i++) {
			result[i] = new Attribute(attrs[i]);
		}
		return result;
	}

	/**
	 * @return the signing-certificate attribute (ESSCertIDs with SHA-1), or null if absent
	 * @throws CMSException if the attribute cannot be decoded
	 */
	public SigningCertificate getSigningCertificateAttribute() throws CMSException {
		Attribute attr = getSignedAttribute(new ObjectID(PKCSObjectIdentifiers.id_aa_signingCertificate.getId()));
		try {
			return attr == null ? null
					: new SigningCertificate(org.bouncycastle.asn1.ess.SigningCertificate.getInstance(attr.getValue()[0]));
		} catch (RuntimeException e) {
			throw new CMSException("invalid signing-certificate attribute: " + e.getMessage());
		}
	}

	/**
	 * @return the signing-certificate-v2 attribute, or null if absent
	 * @throws CMSException if the attribute cannot be decoded
	 */
	public SigningCertificate getSigningCertificateV2Attribute() throws CMSException {
		Attribute attr = getSignedAttribute(new ObjectID(PKCSObjectIdentifiers.id_aa_signingCertificateV2.getId()));
		try {
			return attr == null ? null : new SigningCertificate(SigningCertificateV2.getInstance(attr.getValue()[0]));
		} catch (RuntimeException e) {
			throw new CMSException("invalid signing-certificate-v2 attribute: " + e.getMessage());
		}
	}

	/**
	 * @param cert a certificate
	 * @return true if the signer identifier (issuer and serial, or key identifier) names it
	 */
	public boolean isSignerCertificate(X509Certificate cert) {
		try {
			return info().getSID().match(new X509CertificateHolder(cert.toByteArray()));
		} catch (IOException e) {
			return false;
		}
	}
}
