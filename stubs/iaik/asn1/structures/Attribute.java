// Stand-in for the outside class iaik.asn1.structures.Attribute: wraps BouncyCastle's CMS Attribute.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * An attribute: its type and its SET OF values.
 */
public class Attribute {

	/**
	 * The wrapped attribute.
	 */
	private final org.bouncycastle.asn1.cms.Attribute attribute;

	/**
	 * @param attribute the attribute
	 */
	public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * @return the attribute type
	 */
	public ObjectID getType() {
		return new ObjectID(attribute.getAttrType().getId());
	}

	/**
	 * @return the values, in encoding order
	 */
	public ASN1Encodable[] getValue() {
		return attribute.getAttributeValues();
	}
}
