package iaik.esi.sva.util;

import java.util.Date;

/**
 * This class implements the {@link ITimeStrategy} and is used for a specific
 * time strategy passed by a specific date.
 * 
 */
public class SpecificTimeStrategy implements ITimeStrategy {

	private Date time = null;

	public SpecificTimeStrategy(Date time) {
		super();
		// A null time falls back to the moment of construction, which then stays fixed.
		this.time = time != null ? time : new Date();
	}

	@Override
	public Date getTime() {
		return time;
	}

}
