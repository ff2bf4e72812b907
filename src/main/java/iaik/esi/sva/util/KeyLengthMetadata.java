package iaik.esi.sva.util;

import java.util.Date;

/**
 * A minimum key length that applies from an inception date on.
 */
public class KeyLengthMetadata {

	private final int minKeyLength;
	private final Date inceptionDate;

	public KeyLengthMetadata(int minKeyLength, Date inceptionDate) {
		this.minKeyLength = minKeyLength;
		this.inceptionDate = inceptionDate;
	}

	public int getMinKeylength() {
		return minKeyLength;
	}

	public Date getInceptionDate() {
		return inceptionDate;
	}
}
