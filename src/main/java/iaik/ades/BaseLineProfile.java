package iaik.ades;

/**
 * Baseline profiles of an advanced electronic signature.
 */
public enum BaseLineProfile {
	B, T, LT, LTA
}
