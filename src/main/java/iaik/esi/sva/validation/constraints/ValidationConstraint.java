package iaik.esi.sva.validation.constraints;

import iaik.ades.AdESSignature;
import iaik.esi.sva.util.ITimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;

/**
 * This is the base class for all signature validation constraints.
 */
public abstract class ValidationConstraint {
	
	// ValidationObject instance this constraint belongs to
	protected ValidationObject parent;
	protected boolean considerPOEs;
	private String name;
	private String statusMessage = "";
	/**
	 * Null until a subclass's validate fails; then it holds the date from which the violated
	 * restriction applies.
	 */
	protected Date outdatedTime = null;
	private ITimeStrategy timeStrategy;
	
	/**
	 * @param parent the validation object this constraint belongs to; its time strategy is used by default
	 * @param name a short description of the constraint
	 */
	public ValidationConstraint(ValidationObject parent, String name)
	{
		this.parent = parent;
		// The parent's time strategy is taken once here, so the parent must not be null;
		// setTimeStrategy replaces it for this constraint only.
		this.timeStrategy = parent.getTimeStrategy();
		// Off by default, so the time strategy's time is used as reference time unless
		// setConsiderPOEs(true) is called.
		this.considerPOEs = false;
		this.name = name;
	}
	
	/**
	 * performs the actual constraint validation. 
	 * @param data contains the data (certificate chain, signerInfo) necessary for validation
	 * @param report where the validation result shall be filed in
	 * @param refSignature Signature that is to be validated
	 * 
	 * @return validation result true / false
	 */
	abstract public boolean validate(ValidationData data, ValidationReport report, AdESSignature refSignature);
	
	// returns string which describes failing restriction or status of individual constraint
	public String getStatusMessage()
	{
		return statusMessage;
	}

	
	protected ITimeStrategy getTimeStrategy() {
		return timeStrategy;
	}
	
	protected void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	public void setConsiderPOEs(boolean considerPOEs) {
		this.considerPOEs = considerPOEs;
	}
	
	public void setTimeStrategy(ITimeStrategy timeStrategy) {
		this.timeStrategy = timeStrategy;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getRestrictionTime() {
		return this.outdatedTime;
	}
}
