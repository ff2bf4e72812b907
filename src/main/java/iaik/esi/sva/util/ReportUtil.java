package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationReport;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sets statuses and messages on validation reports.
 */
public class ReportUtil {

	/**
	 * Sets the sub status on each report, and the status that the sub status maps to: the ETSI
	 * default, overridden by {@link PolicyConfiguration#INDICATION_MAPPING_PROPERTY}.
	 */
	public static void setStatus(ValidationReport[] reports, SubStatus subStatus) {
		Map<SubStatus, Status> mapping = new EnumMap<SubStatus, Status>(SubStatus.class);
		for (SubStatus s : SubStatus.values()) {
			mapping.put(s, Status.INDETERMINATE);
		}
		mapping.put(SubStatus.SUCCESS, Status.SUCCESS);
		mapping.put(SubStatus.HASH_FAILURE, Status.INVALID);
		mapping.put(SubStatus.SIG_CRYPTO_FAILURE, Status.INVALID);
		mapping.put(SubStatus.NOT_YET_VALID, Status.INVALID);
		mapping.put(SubStatus.TIMESTAMP_ORDER_FAILURE, Status.INVALID);
		ConfigurationUtil.parseSubMainIndicationMapping(mapping,
				ConfigurationAdapter.instance().getString(PolicyConfiguration.INDICATION_MAPPING_PROPERTY));
		for (ValidationReport report : reports) {
			report.setSubStatus(subStatus);
			report.setStatus(mapping.get(subStatus));
		}
	}

	/**
	 * Sets the message on each report.
	 */
	public static void setMessage(ValidationReport[] reports, String message) {
		for (ValidationReport report : reports) {
			report.setMessage(message);
		}
	}
}
