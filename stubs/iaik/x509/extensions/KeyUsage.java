// Stand-in for the outside class iaik.x509.extensions.KeyUsage: a plain bit set of the nine RFC 5280 key usages.
package iaik.x509.extensions;

/**
 * The KeyUsage extension value: bit i of the mask is RFC 5280 KeyUsage bit i (0 digitalSignature,
 * 1 nonRepudiation, ..., 8 decipherOnly).
 */
public class KeyUsage {

	/**
	 * The bit mask.
	 */
	private int bits;

	/**
	 * Creates an empty key usage.
	 */
	public KeyUsage() {
	}

	/**
	 * Replaces the value.
	 *
	 * @param bitMask bit i (value 1 &lt;&lt; i) set for KeyUsage bit i
	 */
	public void set(int bitMask) {
		bits = bitMask;
	}

	/**
	 * @return nine flags, index i = KeyUsage bit i, as java.security.cert.X509Certificate.getKeyUsage()
	 */
	public boolean[] getBooleanArray() {
		boolean[] result = new boolean[9];
		for (int i = 0; i < result.length; i++) {
			result[i] = (bits & (1 << i)) != 0;
		}
		return result;
	}
}
