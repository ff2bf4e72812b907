package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.validation.ValidationObject;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;

/**
 * Sets up the PKI module that validates X.509 certificates.
 */
public class X509Utils {

	/**
	 * Value of {@link PolicyConfiguration#X509_CHAINING_MODEL} that selects the chain model;
	 * any other value selects the shell model.
	 */
	public static final String CHAIN_MODEL = "chain";

	/**
	 * @return a new transaction id with the given name
	 */
	public static TransactionId initPkiModule(String transactionName) throws PKIException {
		return new TransactionId(transactionName);
	}

	/**
	 * @return a PKI module with the trust anchors of the profile (none for a null profile) and
	 *         the chaining model of the policy
	 */
	public static PKIModule createPkiModule(ValidationObject validator, PKIProfile profile) throws PKIException {
		String model = ConfigurationAdapter.instance().getString(PolicyConfiguration.X509_CHAINING_MODEL);
		return new PKIModule(profile, CHAIN_MODEL.equalsIgnoreCase(model));
	}
}
