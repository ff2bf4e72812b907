/*
 * Builds the four cryptographic constraints of a validation from policy parameters read through
 * the process-wide ConfigurationAdapter. Each load method creates a constraint for the given
 * parent and fills it from a configuration string parsed by ConfigurationUtil, with every map key
 * lower-cased first. Parameters are read when a load method is called, so a constraint reflects
 * the configuration handed to configure before that call. The hash algorithm list feeds both the
 * signature and the time-stamp hash constraints.
 */
package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.constraints.cryptographic.HashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.KeyLengthConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTHashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTKeyLengthConstraint;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the cryptographic constraints from the policy configuration.
 */
public class ConstraintUtil {

	/**
	 * @return the hashing algorithm constraint of {@link PolicyConfiguration#FORBIDDEN_HASH_ALGS}
	 */
	public static HashingAlgorithmConstraint loadHashAlgConstraints(ValidationObject parent) {
		HashingAlgorithmConstraint constraint = new HashingAlgorithmConstraint(parent);
		constraint.addOutdatedAlgorithms(forbiddenHashAlgs());
		return constraint;
	}

	/**
	 * @return the key length constraint of {@link PolicyConfiguration#KEY_LENGTH_CONSTRAINTS} and
	 *         {@link PolicyConfiguration#CA_KEY_LENGTH_CONSTRAINTS}
	 */
	public static KeyLengthConstraint loadKeyLengthConstraints(ValidationObject parent) {
		KeyLengthConstraint constraint = new KeyLengthConstraint(parent);
		// End-entity and CA limits come from two separate parameters and go into two separate
		// restriction maps.
		constraint.addKeyLengthRestrictions(keyLengths(PolicyConfiguration.KEY_LENGTH_CONSTRAINTS));
		constraint.addCAKeyLengthRestrictions(keyLengths(PolicyConfiguration.CA_KEY_LENGTH_CONSTRAINTS));
		return constraint;
	}

	/**
	 * @return the time-stamp hashing algorithm constraint of
	 *         {@link PolicyConfiguration#FORBIDDEN_HASH_ALGS}
	 */
	public static TSTHashingAlgorithmConstraint loadTSTHashAlgConstraints(ValidationObject parent) {
		TSTHashingAlgorithmConstraint constraint = new TSTHashingAlgorithmConstraint(parent);
		// Time-stamps are checked against the same forbidden hash list as the signature itself.
		constraint.addOutdatedAlgorithms(forbiddenHashAlgs());
		return constraint;
	}

	/**
	 * @return the time-stamp key length constraint of
	 *         {@link PolicyConfiguration#TST_KEY_LENGTH_CONSTRAINTS}
	 */
	public static TSTKeyLengthConstraint loadTSTKeyLengthConstraints(ValidationObject parent) {
		TSTKeyLengthConstraint constraint = new TSTKeyLengthConstraint(parent);
		constraint.addKeyLengthRestrictions(keyLengths(PolicyConfiguration.TST_KEY_LENGTH_CONSTRAINTS));
		return constraint;
	}

	// the constraints match lower-case keys
	private static Map<String, Date> forbiddenHashAlgs() {
		// The parameter is parsed again on every call, so each constraint gets its own map.
		return lowerCaseKeys(ConfigurationUtil.parseForbiddenHashAlgs(
				ConfigurationAdapter.instance().getString(PolicyConfiguration.FORBIDDEN_HASH_ALGS)));
	}

	private static Map<String, KeyLengthMetadata> keyLengths(String key) {
		return lowerCaseKeys(ConfigurationUtil.parseMinKeyLength(ConfigurationAdapter.instance().getString(key)));
	}

	/**
	 * Copies into a new map with lower-cased keys; the parsed map is left unchanged.
	 */
	private static <V> Map<String, V> lowerCaseKeys(Map<String, V> map) {
		Map<String, V> result = new HashMap<String, V>();
		for (Map.Entry<String, V> entry : map.entrySet()) {
			// toLowerCase uses the default locale. If the parsed map held both "SHA-1" and
			// "sha-1", both land on "sha-1" and the one iterated last keeps its value.
			result.put(entry.getKey().toLowerCase(), entry.getValue());
		}
		return result;
	}
}
