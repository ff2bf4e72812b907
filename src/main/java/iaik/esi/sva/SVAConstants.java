package iaik.esi.sva;

/**
 * Constants of the signature validation: the main status and the sub status of a report.
 */
public class SVAConstants {

	/**
	 * If true, a validation stops at the first step that leaves its report unsuccessful.
	 */
	public static boolean STOP_ON_ERROR = true;

	/**
	 * Main status of a validation report.
	 */
	public enum Status {
		SUCCESS, INVALID, INDETERMINATE, TOTAL_PASSED, TOTAL_FAILED
	}

	/**
	 * Sub status of a validation report.
	 */
	public enum SubStatus {
		SUCCESS, HASH_FAILURE, SIG_CRYPTO_FAILURE, NOT_YET_VALID,
		TIMESTAMP_ORDER_FAILURE, SIG_CONSTRAINTS_FAILURE, CHAIN_CONSTRAINTS_FAILURE,
		CRYPTO_CONSTRAINTS_FAILURE_NO_POE, NO_SIGNING_CERTIFICATE_FOUND,
		NO_CERTIFICATE_CHAIN_FOUND, REVOKED_NO_POE, REVOKED_CA_NO_POE, OUT_OF_BOUNDS_NO_POE,
		TRY_LATER, SIGNED_DATA_NOT_FOUND, NO_VALID_TIMESTAMPS_FOUND, NOT_CONFIGURED
	}
}
