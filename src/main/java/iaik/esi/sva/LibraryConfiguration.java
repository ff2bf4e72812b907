package iaik.esi.sva;

/**
 * Class used to store configuration constants of the library itself: its paths and the
 * content of the reports.
 */
public class LibraryConfiguration extends Configuration {

	/**
	 * Parameter name for the base directory of the library; relative paths are resolved against
	 * it, and it is the base URI of detached XML references.
	 */
	public static final String BASE_PATH = "basepath";

	/**
	 * Parameter name for the location of the XML schema used to parse XAdES signatures.
	 */
	public static final String XML_SCHEMA_LOCATION = "xmlschemalocation";

	/**
	 * Parameter name for adding the time-stamp validation report to the signature report
	 * ("true" or "false").
	 */
	public static final String TIME_STAMP_REPORT_REQUIRED = "timestampreportrequired";

	/**
	 * Instantiates a new library configuration. Passing a null argument results in not setting
	 * the corresponding parameter.
	 *
	 * @param basePath
	 *            base directory of the library
	 * @param xmlSchemaLocation
	 *            location of the XML schema file
	 * @param timeStampReportRequired
	 *            whether the time-stamp validation report is added to the signature report
	 */
	public LibraryConfiguration(String basePath, String xmlSchemaLocation, String timeStampReportRequired) {
		if (basePath != null) {
			configurationParameters.put(BASE_PATH, basePath);
		}
		if (xmlSchemaLocation != null) {
			configurationParameters.put(XML_SCHEMA_LOCATION, xmlSchemaLocation);
		}
		if (timeStampReportRequired != null) {
			configurationParameters.put(TIME_STAMP_REPORT_REQUIRED, timeStampReportRequired);
		}
	}

	/**
	 * @return true if the time-stamp validation report is added to the signature report
	 */
	public boolean isTimeStampReportRequired() {
		return Boolean.parseBoolean(getParameter(TIME_STAMP_REPORT_REQUIRED));
	}
}
