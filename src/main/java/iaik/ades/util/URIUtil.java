package iaik.ades.util;

import iaik.xml.crypto.utils.URIException;

import java.io.File;
import java.net.URISyntaxException;

import org.apache.xerces.util.URI;

/**
 * Helpers for URIs.
 */
public final class URIUtil {

	private URIUtil() {
	}

	/**
	 * @return the absolute file URI of the file; an existing directory's ends with "/", so that
	 *         relative references resolve inside it
	 */
	public static URI file2AbsoluteURI(File file) throws URI.MalformedURIException, URIException, URISyntaxException {
		return new URI(file.getAbsoluteFile().toURI().toString());
	}
}
