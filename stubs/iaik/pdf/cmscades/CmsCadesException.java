// Stand-in for the outside class iaik.pdf.cmscades.CmsCadesException: a plain checked exception.
package iaik.pdf.cmscades;

/**
 * Signals that a CMS/CAdES structure, e.g. a time-stamp attribute, cannot be processed.
 */
public class CmsCadesException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public CmsCadesException(String message) {
		super(message);
	}
}
