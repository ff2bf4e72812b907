// Stand-in for the outside class iaik.smime.ess.ESSCertID: an ESSCertID or ESSCertIDv2 read by BouncyCastle.
package iaik.smime.ess;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.IssuerSerial;

/**
 * A certificate identifier of a signing-certificate attribute: the certificate's hash and,
 * optionally, its issuer and serial number. Equal when algorithm, hash and issuerSerial are.
 */
public class ESSCertID {

	/**
	 * The hash algorithm: SHA-1 for v1, the hashAlgorithm field (default SHA-256) for v2.
	 */
	private final AlgorithmID hashAlgorithm;

	/**
	 * The certificate hash.
	 */
	private final byte[] certHash;

	/**
	 * The issuer and serial number, or null.
	 */
	private final IssuerSerial issuerSerial;

	/**
	 * @param id a v1 identifier (SHA-1)
	 */
	public ESSCertID(org.bouncycastle.asn1.ess.ESSCertID id) {
		this(new AlgorithmID(OIWObjectIdentifiers.idSHA1), id.getCertHash(), id.getIssuerSerial());
	}

	/**
	 * @param id a v2 identifier
	 */
	public ESSCertID(org.bouncycastle.asn1.ess.ESSCertIDv2 id) {
		this(new AlgorithmID(id.getHashAlgorithm()), id.getCertHash(), id.getIssuerSerial());
	}

	private ESSCertID(AlgorithmID hashAlgorithm, byte[] certHash, IssuerSerial issuerSerial) {
		this.hashAlgorithm = hashAlgorithm;
		this.certHash = certHash;
		this.issuerSerial = issuerSerial;
	}

	/**
	 * @return the hash algorithm
	 */
	public AlgorithmID getHashAlgorithm() {
		return hashAlgorithm;
	}

	/**
	 * @return the certificate hash
	 */
	public byte[] getCertHash() {
		return certHash.clone();
	}

	/**
	 * @param cert a certificate
	 * @return true if the hash matches the certificate and, where present, the issuer (a directory
	 *         name equal to the certificate's issuer) and the serial number do too
	 * @throws NoSuchAlgorithmException if the hash algorithm is not available
	 */
	public boolean identifiesCert(X509Certificate cert) throws NoSuchAlgorithmException {
		if (!Arrays.equals(cert.getFingerprint(hashAlgorithm.getImplementationName()), certHash)) {
			return false;
		}
		if (issuerSerial == null) {
			return true;
		}
		if (!issuerSerial.getSerial().getValue().equals(cert.getSerialNumber())) {
			return false;
		}
		X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
		for (GeneralName name : issuerSerial.getIssuer().getNames()) {
			if (name.getTagNo() == GeneralName.directoryName && X500Name.getInstance(name.getName()).equals(issuer)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ESSCertID)) {
			return false;
		}
		ESSCertID other = (ESSCertID) o;
		return other.hashAlgorithm.toASN1().equals(hashAlgorithm.toASN1()) && Arrays.equals(other.certHash, certHash)
				&& Objects.equals(other.issuerSerial, issuerSerial);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(certHash);
	}
}
