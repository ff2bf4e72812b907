package iaik.esi.sva;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the configurations: a set of named string parameters.
 */
public class Configuration {

	/**
	 * The configuration parameters, by name.
	 */
	protected Map<String, String> configurationParameters = new HashMap<String, String>();

	/**
	 * @param name the parameter name
	 * @return the value, or null if it is not set
	 */
	public String getParameter(String name) {
		return configurationParameters.get(name);
	}
}
