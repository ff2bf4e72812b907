package iaik.ades;

/**
 * The format of an advanced electronic signature.
 */
public enum AdESSignatureType {
	CAdES, PAdES, XAdES
}
