// Stand-in for the outside JCA provider iaik.security.provider.IAIK: serves message digests by their XML-DSig URI fragment, handing the work to BouncyCastle.
package iaik.security.provider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The JCA provider named "IAIK": answers MessageDigest look-ups by the fragment of an XML-DSig
 * digest URI (sha1, sha224, sha256, sha384, sha512, ripemd160, md5, sha3-256, ...). A caller installs
 * it with Security.addProvider.
 */
public final class IAIK extends Provider {

	private static final long serialVersionUID = 1L;

	/**
	 * The provider the digests are taken from.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * URI fragment and BouncyCastle name of each digest.
	 */
	private static final String[][] DIGESTS = { { "sha1", "SHA-1" }, { "sha224", "SHA-224" }, { "sha256", "SHA-256" },
			{ "sha384", "SHA-384" }, { "sha512", "SHA-512" }, { "ripemd160", "RIPEMD160" }, { "md5", "MD5" },
			{ "sha3-224", "SHA3-224" }, { "sha3-256", "SHA3-256" }, { "sha3-384", "SHA3-384" }, { "sha3-512", "SHA3-512" } };

	public IAIK() {
		super("IAIK", "1.0", "IAIK stand-in: message digests by XML-DSig URI fragment");
		for (final String[] digest : DIGESTS) {
			putService(new Service(this, "MessageDigest", digest[0], MessageDigest.class.getName(), null, null) {
				@Override
				public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
					return MessageDigest.getInstance(digest[1], BC);
				}
			});
		}
	}
}
