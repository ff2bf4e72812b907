package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a validation step: a status, a sub status, texts, an attachment and the reports
 * of nested steps. A new report is successful.
 */
public class ValidationReport {

	private final String name;
	SVAConstants.Status status = SVAConstants.Status.SUCCESS;
	private SVAConstants.SubStatus subStatus = SVAConstants.SubStatus.SUCCESS;
	private String message;
	private String longText;
	private Object attachment;
	private boolean criticalError = false;
	private final List<ValidationReport> reports = new ArrayList<ValidationReport>();

	public ValidationReport(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addReport(ValidationReport report) {
		reports.add(report);
	}

	/**
	 * @return the nested reports, in the order they were added
	 */
	public List<ValidationReport> getReports() {
		return reports;
	}

	/**
	 * @return the first report with the given name in this tree (depth first, in insertion
	 *         order), or null
	 */
	public ValidationReport getSpecificResult(String name) {
		if (this.name.equals(name)) {
			return this;
		}
		for (ValidationReport report : reports) {
			ValidationReport result = report.getSpecificResult(name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public SVAConstants.Status getStatus() {
		return status;
	}

	public void setStatus(SVAConstants.Status status) {
		this.status = status;
	}

	public SVAConstants.SubStatus getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(SVAConstants.SubStatus subStatus) {
		this.subStatus = subStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLongText(String longText) {
		this.longText = longText;
	}

	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	/**
	 * Marks that the validation went on past an error.
	 */
	public void setCriticalError() {
		criticalError = true;
	}
}
