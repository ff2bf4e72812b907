// Stand-in for the outside class iaik.pki.pathconstruction.ConstructionResult: the number of chains built.
package iaik.pki.pathconstruction;

/**
 * The result of the chain construction.
 */
public class ConstructionResult {

	/**
	 * The number of chains built.
	 */
	private final int chainsCount;

	/**
	 * @param chainsCount the number of chains built
	 */
	public ConstructionResult(int chainsCount) {
		this.chainsCount = chainsCount;
	}

	/**
	 * @return the number of chains built (0: no chain to a trust anchor)
	 */
	public int getChainsCount() {
		return chainsCount;
	}
}
