package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ITimeStrategy;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.SpecificTimeStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of all validation steps. A step may register child steps, which share its policy
 * and, unless they have their own, its time strategy.
 */
public abstract class ValidationObject {

	private final String name;
	private Policy policy;
	private ITimeStrategy timeStrategy;
	private ITimeStrategy defaultTimeStrategy;
	private ValidationObject parent;

	/**
	 * The registered child steps, in registration order.
	 */
	protected List<ValidationObject> validationObjects = new ArrayList<ValidationObject>();

	public ValidationObject(String name) {
		this(name, null);
	}

	public ValidationObject(String name, Policy policy) {
		this.name = name;
		this.policy = policy;
	}

	/**
	 * Runs the step and records its result in the report.
	 */
	public abstract void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException;

	/**
	 * @return the own time strategy if one was set, else the parent's; a step without either
	 *         gets the current time, fixed from then on until it gets a parent
	 */
	public ITimeStrategy getTimeStrategy() {
		if (timeStrategy != null) {
			return timeStrategy;
		}
		if (parent != null) {
			return parent.getTimeStrategy();
		}
		if (defaultTimeStrategy == null) {
			defaultTimeStrategy = new SpecificTimeStrategy(null);
		}
		return defaultTimeStrategy;
	}

	public void setTimeStrategy(ITimeStrategy timeStrategy) {
		this.timeStrategy = timeStrategy;
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public String getName() {
		return name;
	}

	/**
	 * Appends a child step, which then uses this step's policy and time strategy.
	 */
	protected void registerValidation(ValidationObject child) {
		child.parent = this;
		if (policy != null) {
			child.setPolicy(policy);
		}
		validationObjects.add(child);
	}

	/**
	 * @return true if the library is configured and this step has a policy; otherwise the
	 *         report gets the status NOT_CONFIGURED
	 */
	protected boolean isConfigured(ValidationReport report) {
		if (ConfigurationAdapter.instance().isConfigured() && policy != null) {
			return true;
		}
		ReportUtil.setStatus(new ValidationReport[] {report}, SVAConstants.SubStatus.NOT_CONFIGURED);
		ReportUtil.setMessage(new ValidationReport[] {report}, "The library is not configured.");
		return false;
	}
}
