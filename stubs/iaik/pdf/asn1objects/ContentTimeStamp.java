// Stand-in for the outside class iaik.pdf.asn1objects.ContentTimeStamp: decodes the attribute value with iaik.tsp.TimeStampToken.
package iaik.pdf.asn1objects;

import iaik.pdf.cmscades.CmsCadesException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A value of the content-time-stamp attribute (id-aa-ets-contentTimestamp, 1.2.840.113549.1.9.16.2.20): a time-stamp token.
 */
public class ContentTimeStamp extends TimeStampAttributeValue {

	/**
	 * @param value the attribute value, a ContentInfo holding a time-stamp token
	 * @throws CmsCadesException if the value is no time-stamp token
	 */
	public ContentTimeStamp(ASN1Encodable value) throws CmsCadesException {
		super(value);
	}
}
