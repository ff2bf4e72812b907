// Stand-in for the outside class iaik.x509.X509Certificate: delegates to the JDK's certificate parser.
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate: a JDK certificate parsed from its DER encoding, to which every method is
 * delegated. Equality and hash code are the inherited, encoding based ones.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

	private static final long serialVersionUID = 1L;

	/**
	 * The parsed JDK certificate.
	 */
	private final java.security.cert.X509Certificate cert;

	/**
	 * Parses a DER encoded certificate.
	 *
	 * @param der the encoding
	 * @throws CertificateException if the encoding is no certificate
	 */
	public X509Certificate(byte[] der) throws CertificateException {
		this(new ByteArrayInputStream(der));
	}

	/**
	 * Reads a DER (or PEM) encoded certificate from a stream.
	 *
	 * @param in the stream
	 * @throws CertificateException if the stream holds no certificate
	 */
	public X509Certificate(InputStream in) throws CertificateException {
		cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	/**
	 * @return the DER encoding
	 */
	public byte[] toByteArray() {
		try {
			return cert.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param digestAlg a JCA MessageDigest name
	 * @return the hash of the DER encoding
	 * @throws NoSuchAlgorithmException if the digest is unknown
	 */
	public byte[] getFingerprint(String digestAlg) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(digestAlg).digest(toByteArray());
	}

	/**
	 * @return the signature algorithm with its parameters
	 */
	public AlgorithmID getSignatureAlgorithm() {
		return new AlgorithmID(org.bouncycastle.asn1.x509.Certificate.getInstance(toByteArray()).getSignatureAlgorithm());
	}

	/**
	 * @return the issuer name; its toString() and getName() give RFC 2253
	 */
	@Override
	public Principal getIssuerDN() {
		return new Name(cert.getIssuerX500Principal().getName(X500Principal.RFC2253));
	}

	/**
	 * @return the subject name; its toString() and getName() give RFC 2253
	 */
	@Override
	public Principal getSubjectDN() {
		return new Name(cert.getSubjectX500Principal().getName(X500Principal.RFC2253));
	}

	/**
	 * A distinguished name as an RFC 2253 string.
	 */
	private static final class Name implements Principal {
		private final String name;

		Name(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Name && ((Name) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	@Override
	public int getVersion() {
		return cert.getVersion();
	}

	@Override
	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return cert.getIssuerX500Principal();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return cert.getSubjectX500Principal();
	}

	@Override
	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	@Override
	public byte[] getSignature() {
		return cert.getSignature();
	}

	@Override
	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	@Override
	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	@Override
	public List<String> getExtendedKeyUsage() throws java.security.cert.CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	@Override
	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	@Override
	public Collection<List<?>> getSubjectAlternativeNames() throws java.security.cert.CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	@Override
	public Collection<List<?>> getIssuerAlternativeNames() throws java.security.cert.CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	@Override
	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	@Override
	public void verify(PublicKey key, Provider sigProvider)
			throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		cert.verify(key, sigProvider);
	}

	@Override
	public String toString() {
		return cert.toString();
	}
}
