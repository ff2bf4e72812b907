// Stand-in for the outside class iaik.pki.pathvalidation.ValidationResult: a validated chain and its revocation data.
package iaik.pki.pathvalidation;

import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.Collections;
import java.util.List;

/**
 * The result of a successful chain validation.
 */
public class ValidationResult {

	/**
	 * The chain, target first, trust anchor last.
	 */
	private final List<X509Certificate> chain;

	/**
	 * One entry per revocation-checked certificate.
	 */
	private final List<RevocationInfo> revocationInfos;

	/**
	 * @param chain the chain, target first, trust anchor last
	 * @param revocationInfos one entry per revocation-checked certificate
	 */
	public ValidationResult(List<X509Certificate> chain, List<RevocationInfo> revocationInfos) {
		this.chain = Collections.unmodifiableList(chain);
		this.revocationInfos = Collections.unmodifiableList(revocationInfos);
	}

	/**
	 * @return the chain: index 0 the target, the last the trust anchor
	 */
	public List<X509Certificate> getCertificateChain() {
		return chain;
	}

	/**
	 * @return the revocation information, one entry per checked certificate
	 */
	public List<RevocationInfo> getRevocationInfoList() {
		return revocationInfos;
	}
}
