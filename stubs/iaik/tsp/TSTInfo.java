// Stand-in for the outside class iaik.tsp.TSTInfo: wraps BouncyCastle's TimeStampTokenInfo.
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

import java.util.Date;

import org.bouncycastle.tsp.TimeStampTokenInfo;

/**
 * The TSTInfo of a time-stamp token: the time and the message imprint.
 */
public class TSTInfo {

	/**
	 * The wrapped info.
	 */
	private final TimeStampTokenInfo info;

	/**
	 * @param info the info
	 */
	TSTInfo(TimeStampTokenInfo info) {
		this.info = info;
	}

	/**
	 * @return the genTime
	 */
	public Date getGenTime() {
		return info.getGenTime();
	}

	/**
	 * @return the hash algorithm of the message imprint
	 */
	public AlgorithmID getHashAlgorithm() {
		return new AlgorithmID(info.getHashAlgorithm());
	}

	/**
	 * @return the hashed message of the message imprint
	 */
	public byte[] getHashedMessage() {
		return info.getMessageImprintDigest();
	}
}
