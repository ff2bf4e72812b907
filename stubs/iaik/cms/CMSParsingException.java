// Stand-in for the outside class iaik.cms.CMSParsingException: a CMSException.
package iaik.cms;

/**
 * Signals that a CMS structure cannot be decoded.
 */
public class CMSParsingException extends CMSException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public CMSParsingException(String message) {
		super(message);
	}
}
