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
		// The default time zone applies.
		calendar.set(2013, Calendar.MAY, 12, 0, 0);
		return calendar.getTime();
	}

}
