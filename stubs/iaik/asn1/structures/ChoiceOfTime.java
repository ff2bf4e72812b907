// Stand-in for the outside class iaik.asn1.structures.ChoiceOfTime: decodes with BouncyCastle's Time.
package iaik.asn1.structures;

import iaik.asn1.CodingException;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x509.Time;

/**
 * A UTCTime or GeneralizedTime.
 */
public class ChoiceOfTime {

	/**
	 * The decoded time.
	 */
	private final Date date;

	/**
	 * Decodes a time value.
	 *
	 * @param value a UTCTime or GeneralizedTime
	 * @throws CodingException if the value is no time
	 */
	public ChoiceOfTime(ASN1Encodable value) throws CodingException {
		try {
			this.date = Time.getInstance(value).getDate();
		} catch (RuntimeException e) {
			throw new CodingException("no time value: " + e.getMessage());
		}
	}

	/**
	 * @return the time
	 */
	public Date getDate() {
		return date;
	}
}
