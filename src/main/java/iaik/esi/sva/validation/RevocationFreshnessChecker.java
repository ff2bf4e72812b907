package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.pki.store.revocation.RevocationSource;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Decides whether revocation data is fresh enough at a validation time.
 */
public class RevocationFreshnessChecker {

	/**
	 * Revocation data is fresh if the validation time is not after its next update plus the
	 * grace period ({@link PolicyConfiguration#CA_CERT_GRACE} for CA certificates,
	 * {@link PolicyConfiguration#END_USER_CERT_GRACE} otherwise), and, if
	 * {@link PolicyConfiguration#MAX_REVOCATION_AGE} is positive, its this update is at most that
	 * old at the validation time. All three are in seconds.
	 *
	 * @param source the revocation data
	 * @param cert the certificate it is about
	 * @param time the validation time
	 * @param isCA true for a CA certificate
	 * @return true if the revocation data is fresh
	 */
	static boolean checkFreshness(RevocationSource source, X509Certificate cert, Date time, boolean isCA) {
		ConfigurationAdapter config = ConfigurationAdapter.instance();
		long grace = 1000L * config.getInt(isCA ? PolicyConfiguration.CA_CERT_GRACE : PolicyConfiguration.END_USER_CERT_GRACE);
		long maxAge = 1000L * config.getInt(PolicyConfiguration.MAX_REVOCATION_AGE);
		if (maxAge > 0 && source.getThisUpdate().getTime() + maxAge < time.getTime()) {
			return false;
		}
		return source.getNextUpdate().getTime() + grace >= time.getTime();
	}
}
