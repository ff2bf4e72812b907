// Stand-in for the outside class iaik.pki.store.revocation.RevocationInfo: a certificate and its revocation sources.
package iaik.pki.store.revocation;

import iaik.x509.X509Certificate;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

/**
 * The revocation data used for one certificate of a chain.
 */
public class RevocationInfo {

	/**
	 * The certificate.
	 */
	private final X509Certificate certificate;

	/**
	 * The sources that gave its status.
	 */
	private final List<RevocationSource> sources;

	/**
	 * @param certificate the certificate
	 * @param sources the sources that gave its status (null: none)
	 */
	public RevocationInfo(X509Certificate certificate, Collection<RevocationSource> sources) {
		this.certificate = certificate;
		this.sources = sources == null ? Collections.emptyList()
				: Collections.unmodifiableList(new ArrayList<RevocationSource>(sources));
	}

	/**
	 * @return the certificate
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @return the CRL and OCSP sources that gave its status (never null, empty if none)
	 */
	public Collection<RevocationSource> getRevocationSources() {
		return sources;
	}
}
