package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.util.KeyLengthMetadata;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.x509.X509Certificate;

import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of a constraint, which checks that the signature certificates of the trusted
 * time stamps adhere to a key length restriction on RSA or ECC keys. Time stamps whose
 * certificates violate it are removed from the report.
 */
public class TSTKeyLengthConstraint extends KeyLengthConstraint {

	private boolean deleteSubsequent = false;

	public TSTKeyLengthConstraint(ValidationObject parent) {
		super(parent);
		// Starts with a fresh empty map; only keyLengthRestrictions is consulted here, CA
		// restrictions are never used.
		keyLengthRestrictions = new HashMap<String, KeyLengthMetadata>();
	}

	@Override
	public boolean validate(ValidationData data, ValidationReport report,
			AdESSignature refSignature) {

		// fetch time stamps from report
		List<TimeStamp> trustedTimeStamps = ((TSTValidationReport) report)
				.getTrustedTimeStamps();
		// list of time stamps which are to be removed because of an unfulfilled constraint

		List<TimeStamp> forbiddenTimeStamps = new ArrayList<TimeStamp>();
		
		// Holds the result of the last time stamp that was checked against a restriction.
		boolean isStrongEnough = true;
		Date referenceTime;
		
		for (TimeStamp currentTimeStamp : trustedTimeStamps) {
			X509Certificate cert = currentTimeStamp.getSignatureCertificate();

			referenceTime = null;
			// In deleteSubsequent mode, once a time stamp has failed, the following ones are
			// removed.
			if (!this.deleteSubsequent || isStrongEnough) {
				if (this.considerPOEs) {
					referenceTime = data.getPoeContainer().getPOEbyCert(cert, parent);
				} else {
					referenceTime = this.getTimeStrategy().getTime();
				}
			} else {
				forbiddenTimeStamps.add(currentTimeStamp);
				continue;
			}
			
			// check cert against every contained restriction
			if (cert.getPublicKey() instanceof RSAPublicKey) {
				if (keyLengthRestrictions.containsKey(RSA)) {
					KeyLengthMetadata metadata = keyLengthRestrictions.get(RSA);
					if ((metadata.getInceptionDate()).before(referenceTime)) {
						// validate
						RSAPublicKey publicKey = (RSAPublicKey) cert
								.getPublicKey();
						// Unlike KeyLengthConstraint, a key equal to the minimum passes: with
						// minimum 2048, a 2048-bit modulus is kept.
						if (publicKey.getModulus().bitLength() < (metadata
								.getMinKeylength())) {
							// mark time stamp for removal
							forbiddenTimeStamps.add(currentTimeStamp);
							isStrongEnough = false;
							this.setStatusMessage("RSA keylength ("
									+ publicKey.getModulus().bitLength()
									+ " bit) too small. "
									+ this.restrictionsToString());
						} else {
							isStrongEnough = true;
						}
					}
				}
			} else if (cert.getPublicKey() instanceof ECPublicKey) {
				if (keyLengthRestrictions.containsKey(ECC)) {
					KeyLengthMetadata metadata = keyLengthRestrictions.get(ECC);
					if ((metadata.getInceptionDate()).before(referenceTime)) {
						// validate
						ECPublicKey publicKey = (ECPublicKey) cert
								.getPublicKey();
						int keySize = publicKey.getParams().getCurve()
								.getField().getFieldSize();
						if (keySize < metadata.getMinKeylength()) {
							// mark time stamp for removal
							forbiddenTimeStamps.add(currentTimeStamp);
							isStrongEnough = false;
							this.setStatusMessage("RSA keylength ("
									+ keySize + " bit) too small. "
									+ this.restrictionsToString());
						} else {
							isStrongEnough = true;
						}
					}
				}
			}
		}
		// Removal happens after the loop because removing from the list inside the for-each would
		// throw ConcurrentModificationException.
		trustedTimeStamps.removeAll(forbiddenTimeStamps);

		// Reflects only the last checked time stamp; an earlier failure followed by a passing one
		// still returns true, though the failed one was removed.
		if (!isStrongEnough)
			return false;
		
		return true;
	}

	/**
	 * Switches to the mode in which, once a time stamp failed the check, the
	 * following time stamps are removed.
	 */
	public void enableDeleteSubsequent () {
		this.deleteSubsequent = true;
	}

}
