package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;

import java.util.Set;

/**
 * The time-stamps of a CAdES signature.
 */
public interface CAdESTimeStamps extends TimeStamps {

	/**
	 * @return the content time-stamps (signed attribute id-aa-ets-contentTimestamp), never null
	 */
	Set<TimeStamp> getContentTimeStamps();
}
