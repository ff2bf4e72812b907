package iaik.esi.sva;

import java.io.File;

/**
 * Gives the validation classes access to the library and policy configuration that the caller
 * hands over with {@link #configure(LibraryConfiguration, PolicyConfiguration)}.
 */
public class ConfigurationAdapter {

	private static final ConfigurationAdapter INSTANCE = new ConfigurationAdapter();

	private LibraryConfiguration libraryConfiguration;
	private PolicyConfiguration policyConfiguration;

	private ConfigurationAdapter() {
	}

	/**
	 * @return the process-wide adapter
	 */
	public static ConfigurationAdapter instance() {
		return INSTANCE;
	}

	/**
	 * Sets the configuration used by all following validations.
	 */
	public synchronized void configure(LibraryConfiguration libraryConfiguration, PolicyConfiguration policyConfiguration) {
		this.libraryConfiguration = libraryConfiguration;
		this.policyConfiguration = policyConfiguration;
	}

	/**
	 * @return true if both configurations were handed over
	 */
	public boolean isConfigured() {
		return libraryConfiguration != null && policyConfiguration != null;
	}

	public LibraryConfiguration getLibraryConfiguration() {
		return libraryConfiguration;
	}

	/**
	 * @return the policy parameter, or null if it is not set
	 */
	public String getString(String key) {
		return policyConfiguration == null ? null : policyConfiguration.getParameter(key);
	}

	/**
	 * @return the policy parameter as integer, or 0 if it is not set or not a number
	 */
	public int getInt(String key) {
		try {
			return Integer.parseInt(getString(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * @return the library parameter, or null if it is not set
	 */
	public String getLibraryString(String key) {
		return libraryConfiguration == null ? null : libraryConfiguration.getParameter(key);
	}

	/**
	 * @return the library parameter as a path, a relative one resolved against the base path
	 *         (default: the working directory); never null
	 */
	public String getLibraryPath(String key) {
		String base = getLibraryString(LibraryConfiguration.BASE_PATH);
		base = base == null ? "." : base;
		String value = getLibraryString(key);
		if (value == null || LibraryConfiguration.BASE_PATH.equals(key)) {
			return new File(base).getAbsolutePath();
		}
		File file = new File(value);
		return (file.isAbsolute() ? file : new File(base, value)).getAbsolutePath();
	}
}
