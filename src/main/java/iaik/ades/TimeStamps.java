package iaik.ades;

import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;
import java.util.Set;

/**
 * The time-stamps of a signature.
 */
public interface TimeStamps {

	Set<TimeStamp> getSignatureTimeStamps();

	Set<TimeStamp> getArchiveTimeStamps();

	Set<TimeStamp> getSigAndRefsTimeStamps();

	Set<TimeStamp> getRefsOnlyTimeStamps();

	/**
	 * Validates the archive or document time-stamps at the given time and returns the proofs of
	 * existence they give.
	 */
	POEContainer extractPOES(Date validationTime, ValidationData data, ValidationReport report);
}
