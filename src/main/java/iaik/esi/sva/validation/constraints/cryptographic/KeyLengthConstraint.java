package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.esi.sva.util.KeyLengthMetadata;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.ValidationConstraint;
import iaik.x509.X509Certificate;

import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a constraint, which checks that all certificates used in chains
 * adhere to a key length restriction on key length of RSA or ECC keys. This contrasts to
 * {@link HashingAlgorithmConstraint}, which applies to the hash algorithms used by objects.
 */
public class KeyLengthConstraint extends ValidationConstraint {

	public static final String RSA = "rsa";
	public static final String ECC = "ecc";
	
	/**
	 * Restrictions for non-CA certificates; the map below holds those for CA certificates, both
	 * keyed by RSA or ECC.
	 */
	Map<String, KeyLengthMetadata> keyLengthRestrictions = new HashMap<String, KeyLengthMetadata>();
	Map<String, KeyLengthMetadata> caKeyLengthRestrictions = new HashMap<String, KeyLengthMetadata>();
	
	public KeyLengthConstraint(ValidationObject parent)
	{
		super(parent, "Key length constraint");
	}

	// add key length restrictions, keyed by RSA or ECC; they apply to non-CA certificates
	public void addKeyLengthRestrictions(Map<String, KeyLengthMetadata> restrictions)
	{
		this.keyLengthRestrictions.putAll(restrictions);
	}

	// add key length restrictions, keyed by RSA or ECC; they apply only to CA certificates
	public void addCAKeyLengthRestrictions(Map<String, KeyLengthMetadata> restrictions)
	{
		this.caKeyLengthRestrictions.putAll(restrictions);
	}
	
	@Override	
	public boolean validate(ValidationData data, ValidationReport report, AdESSignature refSignature) {

		KeyLengthMetadata metadata = null;
		
		// do not validate if no certificate chain has been retrieved
		List<X509Certificate> certChain = data.getChain();
		// A null chain passes without changing the status message; an empty chain passes and sets
		// it.
		if (certChain == null)
			return true; 
		
		Date referenceTime = null;
		boolean isCACert = false;
		// The first certificate that fails stops the check; keys other than RSA or EC are never
		// checked.
		for(X509Certificate cert : certChain)
		{
			//Check for CA cert
			if (cert.getBasicConstraints() >= 0)
				isCACert = true;
			else
				isCACert = false;
			
			// With POEs, each certificate gets its own reference time.
			if (this.considerPOEs) {
				referenceTime = data.getPoeContainer().getPOEbyCert(cert, parent);
			} else {
				referenceTime = this.getTimeStrategy().getTime();
			}
			
			// check cert against every contained restriction
			if (cert.getPublicKey() instanceof RSAPublicKey) 
			{
				if ((isCACert && caKeyLengthRestrictions.containsKey(RSA)) || (!isCACert && keyLengthRestrictions.containsKey(RSA)))
				{
					metadata = (isCACert ? caKeyLengthRestrictions.get(RSA) : keyLengthRestrictions.get(RSA));
					// A restriction applies only if its inception date is strictly before the
					// reference time.
					if ((metadata.getInceptionDate()).before(referenceTime))
					{ 
						// validate
						RSAPublicKey publicKey = (RSAPublicKey)cert.getPublicKey();
						// A key equal to the minimum also fails: with minimum 1024, a 1024-bit
						// modulus fails and a 1025-bit one passes.
						if(publicKey.getModulus().bitLength() <= (metadata.getMinKeylength()))
						{
							this.setStatusMessage("RSA keylength (" + publicKey.getModulus().bitLength() + " bit) too small. " + this.restrictionsToString());
							// The inception date of the violated restriction becomes the
							// restriction time.
							this.outdatedTime = (isCACert ? caKeyLengthRestrictions.get(RSA).getInceptionDate() : keyLengthRestrictions.get(RSA).getInceptionDate());
							return false;
						}
					}
				}
			} else if (cert.getPublicKey() instanceof ECPublicKey)
			{
				if ((isCACert && caKeyLengthRestrictions.containsKey(ECC)) || (!isCACert && keyLengthRestrictions.containsKey(ECC)))
				{
					metadata = (isCACert ? caKeyLengthRestrictions.get(ECC) : keyLengthRestrictions.get(ECC));
					if ((metadata.getInceptionDate()).before(referenceTime))
					{ 
						ECPublicKey publicKey = (ECPublicKey)cert.getPublicKey();
						// key length of an EC key is the field size of its curve
						if(publicKey.getParams().getCurve().getField().getFieldSize() <= (metadata.getMinKeylength()))
						{
							this.setStatusMessage("RSA keylength (" + publicKey.getParams().getCurve().getField().getFieldSize()  + " bit) too small. " + this.restrictionsToString());
							this.outdatedTime = (isCACert ? caKeyLengthRestrictions.get(ECC).getInceptionDate() : keyLengthRestrictions.get(ECC).getInceptionDate());
							return false;
						}
					}
				}}
			
			}
		this.setStatusMessage(this.restrictionsToString());
		return true;
	}

	
	/**
	 * Only non-CA restrictions are listed, e.g. "Keylength restrictions: rsa, 2048, <date>".
	 */
	protected String restrictionsToString() {
		String message = "";
		KeyLengthMetadata metadata;
		for(String algorithm : this.keyLengthRestrictions.keySet())
		{
			metadata = this.keyLengthRestrictions.get(algorithm);
			if (message != "")
				message += "; ";
			else
				message = "Keylength restrictions: ";
			message += algorithm + ", " + metadata.getMinKeylength() + ", " + metadata.getInceptionDate(); 
		}
		return message;
	}
	
}
