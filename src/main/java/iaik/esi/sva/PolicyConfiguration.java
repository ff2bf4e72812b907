package iaik.esi.sva;

/**
 * Class used to store configuration constants to configure the SVA core.
 * <p>
 * This class extends the {@link Configuration} class by setting specific
 * policy configuration parameters.
 */
public class PolicyConfiguration extends Configuration {

	/**
	 * Parameter name for end-user certificate grace period.
	 */
	public static String END_USER_CERT_GRACE = "endusercertgrace";

	/**
	 * Parameter name for CA certificate grace period.
	 */
	public static String CA_CERT_GRACE = "cacertgrace";

	/**
	 * Parameter name for time-stamp delay.
	 */
	public static String TIME_STAMP_DELAY = "timestampdelay";

	/**
	 * Parameter name for forbidden hash algorithm list.
	 * 
	 * Must be a semicolon (";") separated list of entries of the form
	 * {algorithm,date}.
	 */
	public static String FORBIDDEN_HASH_ALGS = "hashconstraint";

	/**
	 * Parameter name for the minimum key length.
	 * 
	 * Must be a semicolon (";") separated list of entries of the form
	 * {algorithm,length,date}.
	 */
	public static String KEY_LENGTH_CONSTRAINTS = "keylenconstraint";

	/**
	 * Parameter name for the minimum CA key length.
	 * 
	 * Must be a semicolon (";") separated list of entries of the form
	 * {algorithm,length,date}.
	 */
	public static String CA_KEY_LENGTH_CONSTRAINTS = "cakeylenconstraint";
	
	/**
	 * Parameter name for the minimum timestamp key length.
	 * 
	 * Must be a semicolon (";") separated list of entries of the form
	 * {algorithm,length,date}.
	 */
	public static String TST_KEY_LENGTH_CONSTRAINTS = "tstkeylenconstraint";

	/**
	 * Parameter name for maximum revocation information age.
	 */
	public static String MAX_REVOCATION_AGE = "maxrevocationage";

	/**
	 * Parameter name for the time stamp token coherence tolerance.
	 */
	public static String TST_COHERENCE_TOLERANCE = "tstcoherencetolerance";

	/**
	 * Use this parameter to define the certificate chaining model.
	 */
	public static final String X509_CHAINING_MODEL = "chainingmodel";

	/**
	 * Mapping from SVAConstants.SubStatus to SVAConstants.Status. Format:
	 * {SubStatus1,Status1};{SubStatus2,Status2};...
	 */
	public static final String INDICATION_MAPPING_PROPERTY = "indicationmapping";

	/**
	 * List of numbers which indicate the required key usage for the signing
	 * certificate. The numbers must be separated by a comma. Only numbers
	 * between 0 and 8 (both inclusive) are used. If multiple key usages are
	 * defined, at least one must match.<br/>
	 */
	public static final String KEY_USAGE = "keyusage";

	/**
	 * Allow any key usage for end-entity certificates.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static final String ALLOW_ANY_KEY_USAGE = "allowanykeyusage";

	/**
	 * Instantiates a new policy configuration by setting the given
	 * configuration parameters. Passing a null argument results in not
	 * setting the corresponding configuration parameter.
	 *
	 * @param endUserCertGrace
	 *            grace period for end-user certificates
	 * @param caCertGrace
	 *            grace period for CA certificates
	 * @param timeStampDelay
	 *            time stamp delay
	 * @param forbiddenHashAlgs
	 *            Forbidden hash algorithms
	 * @param keyLengthConstraints
	 *            minimum key length
	 * @param tstKeyLengthConstraints
	 *            minimum key length for time-stamp tokens
	 * @param allowAnyKeyUsage
	 *            allows any key usage for end-entity certificates
	 * @param tstCoherenceTolerance
	 *            time stamp token coherence tolerance
	 * 
	 * @deprecated
	 */
	@Deprecated
	public PolicyConfiguration(String endUserCertGrace, String caCertGrace, String timeStampDelay, String forbiddenHashAlgs,
			String keyLengthConstraints, String tstKeyLengthConstraints, 
			String allowAnyKeyUsage ,String tstCoherenceTolerance) {

		// Only non-null arguments are stored, so a null never overwrites a key and no key is ever
		// mapped to null. This constructor cannot set the CA key length, maximum revocation age,
		// chaining model, indication mapping or key usage.
		if (endUserCertGrace != null) {
			configurationParameters.put(END_USER_CERT_GRACE, endUserCertGrace);
		}

		if (caCertGrace != null) {
			configurationParameters.put(CA_CERT_GRACE, caCertGrace);
		}

		if (timeStampDelay != null) {
			configurationParameters.put(TIME_STAMP_DELAY, timeStampDelay);
		}
		
		if (forbiddenHashAlgs != null) {
			configurationParameters.put(FORBIDDEN_HASH_ALGS, forbiddenHashAlgs);
		}
		
		// ALLOW_ANY_KEY_USAGE is written only here and overrides KEY_USAGE; the other constructor
		// controls key usage through KEY_USAGE instead.
		if (allowAnyKeyUsage != null) {
			configurationParameters.put(ALLOW_ANY_KEY_USAGE, allowAnyKeyUsage);
		}

		if (keyLengthConstraints != null) {
			configurationParameters.put(KEY_LENGTH_CONSTRAINTS, keyLengthConstraints);
		}
		
		if (tstKeyLengthConstraints != null) {
			configurationParameters.put(TST_KEY_LENGTH_CONSTRAINTS, tstKeyLengthConstraints);
		}
		
		if (tstCoherenceTolerance != null) {
			configurationParameters.put(TST_COHERENCE_TOLERANCE, tstCoherenceTolerance);
		}

	}


	/**
	 * Instantiates a new policy configuration by setting the given
	 * configuration parameters. Passing a null argument results in not
	 * setting the corresponding configuration parameter.
	 *
	 * @param endUserCertGrace
	 *            grace period for end-user certificates
	 * @param caCertGrace
	 *            grace period for CA certificates
	 * @param timeStampDelay
	 *            time stamp delay
	 * @param forbiddenHashAlgs
	 *            Forbidden hash algorithms
	 * @param keyLengthConstraints
	 *            minimum key length
	 * @param caKeyLengthConstraints
	 *            minimum key length for CA certificates
	 * @param tstKeyLengthConstraints
	 *            minimum key length for time-stamp tokens
	 * @param maxRevocationAge
	 *            maximum age of revocation information
	 * @param tstCoherenceTolerance
	 *            time stamp token coherence tolerance
	 * @param chainingModel
	 *            The certificate chaining model
	 * @param indicationMapping
	 *            mapping from sub states to main states
	 * @param keyUsage
	 *            defines allowed key usages
	 */
	public PolicyConfiguration(String endUserCertGrace, String caCertGrace, String timeStampDelay, 
		String forbiddenHashAlgs, String keyLengthConstraints, String caKeyLengthConstraints, String tstKeyLengthConstraints, 
		String maxRevocationAge, String tstCoherenceTolerance, String chainingModel, 
		String indicationMapping, String keyUsage) {

		// Same null rule as the deprecated constructor: a null argument leaves its key unset.
		if (endUserCertGrace != null) {
			configurationParameters.put(END_USER_CERT_GRACE, endUserCertGrace);
		}

		if (caCertGrace != null) {
			configurationParameters.put(CA_CERT_GRACE, caCertGrace);
		}

		if (timeStampDelay != null) {
			configurationParameters.put(TIME_STAMP_DELAY, timeStampDelay);
		}

		// Values are stored as raw strings. The {algorithm,date} and {algorithm,length,date} lists
		// are parsed later by ConfigurationUtil, which skips malformed entries.
		if (forbiddenHashAlgs != null) {
			configurationParameters.put(FORBIDDEN_HASH_ALGS, forbiddenHashAlgs);
		}

		if (keyLengthConstraints != null) {
			configurationParameters.put(KEY_LENGTH_CONSTRAINTS, keyLengthConstraints);
		}
		
		// CA and time-stamp key length constraints are stored under their own keys, each in the
		// same {algorithm,length,date} format as the end-user constraint.
		if (caKeyLengthConstraints != null) {
			configurationParameters.put(CA_KEY_LENGTH_CONSTRAINTS, caKeyLengthConstraints);
		}
		
		if (tstKeyLengthConstraints != null) {
			configurationParameters.put(TST_KEY_LENGTH_CONSTRAINTS, tstKeyLengthConstraints);
		}

		if (maxRevocationAge != null) {
			configurationParameters.put(MAX_REVOCATION_AGE, maxRevocationAge);
		}
		
		if (tstCoherenceTolerance != null) {
			configurationParameters.put(TST_COHERENCE_TOLERANCE, tstCoherenceTolerance);
		}

		if (chainingModel != null) {
			configurationParameters.put(X509_CHAINING_MODEL, chainingModel);
		}
		
		// When parsed, entries whose names are not SubStatus or Status constants are skipped.
		if (indicationMapping != null) {
			configurationParameters.put(INDICATION_MAPPING_PROPERTY, indicationMapping);
		}

		// ConfigurationUtil.getKeyUsage caches the result for the value it read. Numbers
		// outside 0 to 8 are ignored.
		if (keyUsage != null) {
			configurationParameters.put(KEY_USAGE, keyUsage);
		}
	}
		
}
