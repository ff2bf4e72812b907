// Stand-in helper shared by the time-stamp attribute values of iaik.pdf.asn1objects: decodes the value with iaik.tsp.TimeStampToken.
package iaik.pdf.asn1objects;

import iaik.asn1.CodingException;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

/**
 * A value of a time-stamp attribute: a time-stamp token.
 */
abstract class TimeStampAttributeValue {

	/**
	 * The token.
	 */
	private final TimeStampToken token;

	/**
	 * @param value the attribute value, a ContentInfo holding a time-stamp token
	 * @throws CmsCadesException if the value is no time-stamp token
	 */
	TimeStampAttributeValue(ASN1Encodable value) throws CmsCadesException {
		try {
			token = new TimeStampToken(value.toASN1Primitive().getEncoded(ASN1Encoding.DER));
		} catch (CodingException | IOException e) {
			throw new CmsCadesException(e.getMessage());
		}
	}

	/**
	 * @return the time-stamp token
	 * @throws CmsCadesException never here: the token is decoded when this object is made
	 */
	public TimeStampToken getTimeStampToken() throws CmsCadesException {
		return token;
	}
}
