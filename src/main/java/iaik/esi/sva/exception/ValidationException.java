package iaik.esi.sva.exception;

/**
 * Thrown when a validation step cannot be carried out.
 */
public class ValidationException extends Exception {

	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		super(message);
	}
}
