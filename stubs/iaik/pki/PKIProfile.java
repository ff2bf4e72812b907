// Stand-in for the outside class iaik.pki.PKIProfile: carries the trust anchors.
package iaik.pki;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The PKI settings of a validation: the trust anchors.
 */
public class PKIProfile {

	/**
	 * The trust anchors.
	 */
	private final Set<X509Certificate> trustAnchors;

	/**
	 * @param trustAnchors the trusted certificates (null: none)
	 */
	public PKIProfile(Collection<? extends X509Certificate> trustAnchors) {
		this.trustAnchors = trustAnchors == null ? Collections.emptySet()
				: Collections.unmodifiableSet(new LinkedHashSet<X509Certificate>(trustAnchors));
	}

	/**
	 * @return the trust anchors (unmodifiable)
	 */
	public Set<X509Certificate> getTrustAnchors() {
		return trustAnchors;
	}
}
