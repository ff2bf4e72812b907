// Stand-in for the outside class iaik.cms.CMSException: a plain checked exception.
package iaik.cms;

/**
 * Signals an error while processing a CMS structure.
 */
public class CMSException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public CMSException(String message) {
		super(message);
	}
}
