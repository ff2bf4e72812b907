// Stand-in for the outside class iaik.x509.X509CRL: delegates to the JDK's CRL parser.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 CRL: a JDK CRL parsed from its DER encoding, to which every method is delegated.
 * Equality and hash code are the inherited, encoding based ones.
 */
public class X509CRL extends java.security.cert.X509CRL {

	/**
	 * The parsed JDK CRL.
	 */
	private final java.security.cert.X509CRL crl;

	/**
	 * Parses a DER encoded CRL.
	 *
	 * @param der the encoding
	 * @throws CRLException if the encoding is no CRL
	 */
	public X509CRL(byte[] der) throws CRLException {
		this(new ByteArrayInputStream(der));
	}

	/**
	 * Reads a DER (or PEM) encoded CRL from a stream.
	 *
	 * @param in the stream
	 * @throws CRLException if the stream holds no CRL
	 */
	public X509CRL(InputStream in) throws CRLException {
		try {
			crl = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		} catch (CertificateException e) {
			throw new CRLException(e);
		}
	}

	@Override
	public byte[] getEncoded() throws CRLException {
		return crl.getEncoded();
	}

	@Override
	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		crl.verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		crl.verify(key, sigProvider);
	}

	@Override
	public void verify(PublicKey key, Provider sigProvider)
			throws CRLException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		crl.verify(key, sigProvider);
	}

	@Override
	public int getVersion() {
		return crl.getVersion();
	}

	@Override
	public Principal getIssuerDN() {
		return crl.getIssuerDN();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return crl.getIssuerX500Principal();
	}

	@Override
	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	@Override
	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	@Override
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		return crl.getRevokedCertificate(serialNumber);
	}

	@Override
	public X509CRLEntry getRevokedCertificate(java.security.cert.X509Certificate certificate) {
		return crl.getRevokedCertificate(certificate);
	}

	@Override
	public Set<? extends X509CRLEntry> getRevokedCertificates() {
		return crl.getRevokedCertificates();
	}

	@Override
	public byte[] getTBSCertList() throws CRLException {
		return crl.getTBSCertList();
	}

	@Override
	public byte[] getSignature() {
		return crl.getSignature();
	}

	@Override
	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	@Override
	public boolean isRevoked(Certificate cert) {
		return crl.isRevoked(cert);
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}

	@Override
	public String toString() {
		return crl.toString();
	}
}
