// Stand-in for the outside class iaik.pdf.signature.DocumentTimestamp: a PDF document time-stamp (ETSI.RFC3161), read by iaik.tsp.TimeStampToken.
package iaik.pdf.signature;

import iaik.asn1.CodingException;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;

import java.io.IOException;

/**
 * A document time-stamp of a PDF: its signature dictionary's /Contents holds a time-stamp token.
 */
public class DocumentTimestamp {

	/**
	 * The /Contents bytes.
	 */
	private final byte[] contents;

	/**
	 * @param contents the /Contents bytes of the signature dictionary
	 */
	public DocumentTimestamp(byte[] contents) {
		this.contents = contents.clone();
	}

	/**
	 * @return the time-stamp token in /Contents
	 * @throws CmsCadesException never here
	 * @throws PdfSignatureException if /Contents holds no time-stamp token
	 * @throws IOException never here
	 */
	public TimeStampToken getDocumentTimeStamp() throws CmsCadesException, PdfSignatureException, IOException {
		try {
			return new TimeStampToken(contents);
		} catch (CodingException e) {
			throw new PdfSignatureException(e.getMessage());
		}
	}
}
