// Stand-in for the outside class iaik.logging.TransactionId: a named value.
package iaik.logging;

/**
 * Identifies one transaction (a validation run) by name.
 */
public class TransactionId {

	/**
	 * The name.
	 */
	private final String name;

	/**
	 * @param name the name
	 */
	public TransactionId(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
