// Stand-in for the outside class iaik.asn1.ObjectID: wraps BouncyCastle's ASN1ObjectIdentifier.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An ASN.1 object identifier. Equal when the dotted forms are equal.
 */
public class ObjectID {

	/**
	 * The PKCS#9 signing-time attribute type, 1.2.840.113549.1.9.5.
	 */
	public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");

	/**
	 * The wrapped identifier.
	 */
	private final ASN1ObjectIdentifier oid;

	/**
	 * @param id the dotted form, e.g. 1.2.840.113549.1.9.5
	 */
	public ObjectID(String id) {
		this.oid = new ASN1ObjectIdentifier(id);
	}

	/**
	 * @return the dotted form
	 */
	public String getID() {
		return oid.getId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectID && ((ObjectID) o).oid.equals(oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public String toString() {
		return oid.getId();
	}
}
