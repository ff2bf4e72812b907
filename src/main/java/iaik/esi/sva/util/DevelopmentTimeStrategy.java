package iaik.esi.sva.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class implements the {@link ITimeStrategy} and is used for test and
 * development purposes.
 * 
 * It provides the same time every time it is used.
 */
public class DevelopmentTimeStrategy implements ITimeStrategy {

	@Override
	public Date getTime() {
		Calendar calendar = new GregorianCalendar();
		calendar.clear();
		// Calendar months count from 0, so 4 is the fifth month. The default time zone applies.
		calendar.set(2013, 4, 12, 0, 0);
		return calendar.getTime();
	}

}
