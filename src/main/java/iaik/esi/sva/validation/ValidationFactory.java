package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ConstraintUtil;

/**
 * Hands out the validation processes, each a new object with a new policy of its own.
 */
public class ValidationFactory {

	/**
	 * The validation processes a caller starts.
	 */
	public enum Validation {
		BASIC, WITH_TIME, LONG_TERM
	}

	/**
	 * The validation processes used within the others.
	 */
	public enum InternalValidation {
		TST
	}

	/**
	 * @return a new validation process with a policy holding the signature constraints
	 */
	public static ValidationObject getValidation(Validation validation) {
		Policy policy = new Policy();
		ValidationObject validationObject;
		switch (validation) {
		case BASIC:
			validationObject = new BasicValidation(policy);
			break;
		case WITH_TIME:
			validationObject = new SignatureWithTimeValidation(policy);
			break;
		default:
			validationObject = new LongTermValidation(policy);
		}
		policy.registerCryptographicConstraint(ConstraintUtil.loadHashAlgConstraints(validationObject));
		policy.registerCryptographicConstraint(ConstraintUtil.loadKeyLengthConstraints(validationObject));
		return validationObject;
	}

	/**
	 * @return a new internal validation process with a policy of its own
	 */
	public static ValidationObject getValidation(InternalValidation validation) {
		return new TSTValidation(new Policy());
	}

	/**
	 * @return the configured library configuration, or one with default values
	 */
	public static LibraryConfiguration getLibraryConfiguration() {
		LibraryConfiguration configuration = ConfigurationAdapter.instance().getLibraryConfiguration();
		return configuration != null ? configuration : new LibraryConfiguration(null, null, null);
	}
}
