// Stand-in for the outside class iaik.pdf.asn1objects.ArchiveTimeStampv3: decodes the attribute value with iaik.tsp.TimeStampToken.
package iaik.pdf.asn1objects;

import iaik.pdf.cmscades.CmsCadesException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A value of the archive-time-stamp-v3 attribute (id-aa-ets-archiveTimestampV3, 0.4.0.1733.2.4): a time-stamp token.
 */
public class ArchiveTimeStampv3 extends TimeStampAttributeValue {

	/**
	 * @param value the attribute value, a ContentInfo holding a time-stamp token
	 * @throws CmsCadesException if the value is no time-stamp token
	 */
	public ArchiveTimeStampv3(ASN1Encodable value) throws CmsCadesException {
		super(value);
	}
}
