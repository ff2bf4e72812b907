package iaik.ades;

/**
 * Forms of an advanced electronic signature.
 */
public enum AdESForm {
	BES, EPES, T, C, X, XL, A
}
