// Stand-in for the outside class iaik.pdf.signature.PdfSignatureException: a plain checked exception.
package iaik.pdf.signature;

/**
 * Signals that a PDF signature cannot be processed.
 */
public class PdfSignatureException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public PdfSignatureException(String message) {
		super(message);
	}
}
