// Stand-in for the outside class iaik.xml.crypto.utils.URIException: a checked exception for a URI that cannot be built.
package iaik.xml.crypto.utils;

/**
 * Thrown when a URI cannot be built.
 */
public class URIException extends Exception {

	private static final long serialVersionUID = 1L;
}
