package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a constraint, which checks the signature algorithms of the trusted
 * time stamps of a report and removes time stamps that use outdated algorithms.
 */
public class TSTHashingAlgorithmConstraint extends HashingAlgorithmConstraint {

	/**
	 * Maps upper-case names to the lower-case keys used in outdatedAlgorithms; other names are
	 * looked up unchanged, by exact match rather than substring.
	 */
	private Map<String, String> algorithmAliases;
	private boolean deleteSubsequent = false;
	
	public TSTHashingAlgorithmConstraint(ValidationObject parent)
	{
		super(parent);
		algorithmAliases = new HashMap<String, String>();
		algorithmAliases.put("SHA1", "sha1");
		algorithmAliases.put("MD5", "md5");
	}
	
	@Override
	public boolean validate(ValidationData data, ValidationReport report, AdESSignature refSignature) {
		// data and refSignature are not used; report must be a TSTValidationReport, otherwise the
		// cast throws ClassCastException.
		if (this.deleteSubsequent) {
			return this.filterOutdatedTimeStamps(report);
		} else {
			return this.removeOutdatedTimeStamps(report);
		}
	}

	// validate (with deleteSubsequent == true)
	private boolean filterOutdatedTimeStamps(ValidationReport report) {
		// fetch time stamps from report
		List<TimeStamp> trustedTimeStamps = ((TSTValidationReport) report).getTrustedTimeStamps();
		
		/*
		 * time starts at the time of the time strategy and moves to the signing time
		 * of each time stamp that is kept; the time stamps come newest first.
		 */
		Date time = getTimeStrategy().getTime(); 
		
		// After a removal, i-- keeps the index on the element that moved into the freed slot.
		for(int i=0; i < trustedTimeStamps.size(); i++) {
			String signAlg = (trustedTimeStamps.get(i)).getSignatureAlgorithm();
			if (this.algorithmAliases.containsKey(signAlg))
				signAlg = this.algorithmAliases.get(signAlg);
		
			if (this.outdatedAlgorithms.containsKey(signAlg)) {
				// Every kept time stamp moves the time, newest first; e.g. with sha1 outdated at T,
				// a sha1 stamp is kept if the kept stamp after it, which renews it, was signed
				// before T.
				if ((this.outdatedAlgorithms.get(signAlg)).before(time)) {
					trustedTimeStamps.remove(i);
					i--;
				} else {
					time = ((trustedTimeStamps.get(i)).getSigningTime());
				}
			} else {
				time = ((trustedTimeStamps.get(i)).getSigningTime());
			}
		}
		// False only if no trusted time stamp is left, also when the list was empty to begin with.
		if(trustedTimeStamps.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	// validate (with deleteSubsequent != true)
	private boolean removeOutdatedTimeStamps(ValidationReport report) {
		// fetch time stamps from report
		List<TimeStamp> trustedTimeStamps = ((TSTValidationReport) report)
				.getTrustedTimeStamps();
		// validate
		for (int i = 0; i < trustedTimeStamps.size(); i++) {
			String signAlg = (trustedTimeStamps.get(i))
					.getSignatureAlgorithm();
			if (this.algorithmAliases.containsKey(signAlg))
				signAlg = this.algorithmAliases.get(signAlg);

			if (this.outdatedAlgorithms.containsKey(signAlg)) {
				// Each time stamp is compared against its own signing time, independent of the
				// others.
				if ((this.outdatedAlgorithms.get(signAlg)).before((trustedTimeStamps
						.get(i)).getSigningTime())) {
					trustedTimeStamps.remove(i);
					i--;
				}
			}
		}
		if (trustedTimeStamps.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Switches to the mode in which the reference time starts at the time of the
	 * time strategy and moves on to the signing time of each time stamp that is kept.
	 */
	public void enableDeleteSubsequent () {
		this.deleteSubsequent = true;
	}

}
