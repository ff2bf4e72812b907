// Stand-in for the outside class iaik.asn1.structures.AlgorithmID: wraps BouncyCastle's AlgorithmIdentifier.
package iaik.asn1.structures;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * An algorithm identifier (OID and parameters). Names come from BouncyCastle's
 * DefaultAlgorithmNameFinder, e.g. SHA1, SHA256, SHA256WITHRSA.
 */
public class AlgorithmID {

	/**
	 * The wrapped identifier.
	 */
	private final AlgorithmIdentifier algId;

	/**
	 * @param algId the identifier
	 */
	public AlgorithmID(AlgorithmIdentifier algId) {
		this.algId = algId;
	}

	/**
	 * @param oid the algorithm's OID, without parameters
	 */
	public AlgorithmID(ASN1ObjectIdentifier oid) {
		this(new AlgorithmIdentifier(oid));
	}

	/**
	 * @return the algorithm name, e.g. SHA256WITHRSA or SHA1; the dotted OID if unknown
	 */
	public String getName() {
		return new DefaultAlgorithmNameFinder().getAlgorithmName(algId);
	}

	/**
	 * @return the JCA MessageDigest name of a digest algorithm, e.g. SHA1 or SHA256
	 * @throws NoSuchAlgorithmException if the algorithm is no digest available here
	 */
	public String getImplementationName() throws NoSuchAlgorithmException {
		String name = getName();
		if (name.equals(algId.getAlgorithm().getId())) {
			throw new NoSuchAlgorithmException("unknown algorithm " + name);
		}
		MessageDigest.getInstance(name);
		return name;
	}

	/**
	 * @return the identifier
	 */
	public AlgorithmIdentifier toASN1() {
		return algId;
	}
}
