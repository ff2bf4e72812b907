package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;

import java.util.Set;

/**
 * The time-stamps of a XAdES signature: those of {@link TimeStamps} and the data object
 * time-stamps of its signed properties.
 */
public interface XAdESTimeStamps extends TimeStamps {

	/**
	 * @return the AllDataObjectsTimeStamps, never null
	 */
	Set<TimeStamp> getAllDataObjectsTimeStamps();

	/**
	 * @return the IndividualDataObjectsTimeStamps, never null
	 */
	Set<TimeStamp> getIndividualDataObjectsTimeStamps();
}
