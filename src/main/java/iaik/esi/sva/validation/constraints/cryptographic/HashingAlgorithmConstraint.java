package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of a constraint, which checks the hashing algorithm used in the signature
 * against a set of algorithms that are outdated as of a given date.
 */
public class HashingAlgorithmConstraint extends ValidationConstraint {

	public final static String MD5 = "md5";
	public final static String SHA1 = "sha1";
	/**
	 * Keys are matched as substrings of the lower-cased signature algorithm name, so they must be
	 * lower case, e.g. "sha1" matches "SHA1withRSA".
	 */
	protected Map<String, Date> outdatedAlgorithms = new HashMap<String, Date>();
	
	public HashingAlgorithmConstraint(ValidationObject parent)
	{
		super(parent, "Hashing algorithm constraint");
	}
	
	// adds a forbidden algorithm together with the date from which on it is outdated
	public void addOutdatedAlgorithm(String algorithm, Date date)
	{
		// Adding an algorithm that is already present replaces its date.
		this.outdatedAlgorithms.put(algorithm, date);
	}
	
	// adds forbidden algorithms together with the dates from which on they are outdated
	public void addOutdatedAlgorithms(Map<String, Date> restrictions)
	{
		this.outdatedAlgorithms.putAll(restrictions);
	}

	@Override
	public boolean validate(ValidationData data, ValidationReport report, AdESSignature refSignature) {
		Date referenceTime;
		
		// The reference time is the proof of existence of the signature if POEs are considered,
		// otherwise the time strategy's time.
		if (this.considerPOEs) {
			referenceTime = data.getPoeContainer().getPOEbyAdESSignature(refSignature, parent);
		} else {
			referenceTime = this.getTimeStrategy().getTime();
		}
		
		Iterator<String> iterator = this.outdatedAlgorithms.keySet().iterator();
		// step through forbidden algorithms and check signature against them
		while(iterator.hasNext()) 
		{
			// Fetch one of the forbidden algorithms
			String algorithm = iterator.next(); 
			// Only algorithms outdated strictly before the reference time count; on an equal date
			// the algorithm still passes.
			if((this.outdatedAlgorithms.get(algorithm)).before(referenceTime)){
			
				// check that signature
				if(isForbiddenHash(refSignature, algorithm))
				{
					this.setStatusMessage(algorithm + "-hash used even though it is forbidden by constraint. " + this.describeOutdatedAlgorithms());
					// HashMap order decides which matching algorithm is reported when several
					// match.
					outdatedTime = (this.outdatedAlgorithms.get(algorithm));
					return false;
				}
			}
		}
		
		// if constraint has been passed without an invalidating forbidden algorithm -> TRUE
		this.setStatusMessage(this.describeOutdatedAlgorithms());		
		return true;
	}
	
	// returns true if the signature algorithm contains the forbidden algorithm or the signature's own check rejects it
	private boolean isForbiddenHash(AdESSignature refSignature, String forbiddenAlgorithm)
	{

		// Either a name match or a failing check by the signature itself marks the algorithm as
		// forbidden.
		if (refSignature.getSignatureAlgorithm().toLowerCase().contains(forbiddenAlgorithm) || !refSignature.doHashingAlgorithmConstraintCheck(forbiddenAlgorithm)) {
			return true;
		}
		return false;
	}
	
	private String describeOutdatedAlgorithms()
	{
		String message = "";
		for(String algorithm : this.outdatedAlgorithms.keySet())
		{
			// Works because message starts as the literal "" and becomes a new string after the
			// first entry, e.g. "Outdated algorithms: md5, <date>; sha1, <date>".
			if (message != "")
				message += "; ";
			else
				message = "Outdated algorithms: ";
			message += algorithm + ", " + this.outdatedAlgorithms.get(algorithm); 
		}
		return message;
	}
}
