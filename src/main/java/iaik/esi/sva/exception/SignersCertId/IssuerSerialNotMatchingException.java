package iaik.esi.sva.exception.SignersCertId;

/**
 * Thrown when the issuer and serial number do not match the signer certificate.
 */
public class IssuerSerialNotMatchingException extends Exception {

	public IssuerSerialNotMatchingException() {
		super();
	}

	public IssuerSerialNotMatchingException(String message) {
		super(message);
	}
}
