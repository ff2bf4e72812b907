package iaik.esi.sva.exception.SignersCertId;

/**
 * Thrown when the signing certificate attribute holds no issuer and serial number.
 */
public class NoIssuerSerialFoundException extends Exception {

	public NoIssuerSerialFoundException() {
		super();
	}

	public NoIssuerSerialFoundException(String message) {
		super(message);
	}
}
