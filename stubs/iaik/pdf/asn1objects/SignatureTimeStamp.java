// Stand-in for the outside class iaik.pdf.asn1objects.SignatureTimeStamp: decodes the attribute value with iaik.tsp.TimeStampToken.
package iaik.pdf.asn1objects;

import iaik.pdf.cmscades.CmsCadesException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A value of the signature-time-stamp attribute (id-aa-signatureTimeStampToken, 1.2.840.113549.1.9.16.2.14): a time-stamp token.
 */
public class SignatureTimeStamp extends TimeStampAttributeValue {

	/**
	 * @param value the attribute value, a ContentInfo holding a time-stamp token
	 * @throws CmsCadesException if the value is no time-stamp token
	 */
	public SignatureTimeStamp(ASN1Encodable value) throws CmsCadesException {
		super(value);
	}
}
