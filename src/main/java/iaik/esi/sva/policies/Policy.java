package iaik.esi.sva.policies;

import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation policy of one validation process: its cryptographic constraints and the
 * context of its X.509 certificate validation.
 */
public class Policy {

	private final List<ValidationConstraint> cryptographicConstraints = new ArrayList<ValidationConstraint>();
	private final X509ValidationContext x509ValidationContext = new X509ValidationContext();

	/**
	 * Adds a constraint that the signature acceptance validation evaluates.
	 */
	public void registerCryptographicConstraint(ValidationConstraint constraint) {
		cryptographicConstraints.add(constraint);
	}

	/**
	 * @return the registered cryptographic constraints, in registration order
	 */
	public List<ValidationConstraint> getCryptographicConstraints() {
		return cryptographicConstraints;
	}

	public X509ValidationContext getX509ValidationContext() {
		return x509ValidationContext;
	}
}
