package iaik.esi.sva.util;

import java.util.Date;

/**
 * Gives the time at which a validation is carried out. A strategy returns an equal time on
 * every call.
 */
public interface ITimeStrategy {

	Date getTime();
}
