// Stand-in for the outside class iaik.pdf.signature.DocumentTimestamp: a PDF document time-stamp (ETSI.RFC3161) read with PDFBox, its token handed to iaik.tsp.TimeStampToken.
package iaik.pdf.signature;

import iaik.asn1.CodingException;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.tsp.TimeStampToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

/**
 * A document time-stamp of a PDF: its signature dictionary's /Contents holds a time-stamp token
 * whose message imprint covers the bytes of the dictionary's /ByteRange.
 */
public class DocumentTimestamp {

	/**
	 * The time-stamp token in /Contents, without its zero padding.
	 */
	private final byte[] contents;

	/**
	 * The bytes of the /ByteRange.
	 */
	private final byte[] signedContent;

	/**
	 * The file up to the end of the revision the time-stamp covers.
	 */
	private final byte[] revision;

	/**
	 * The offset of /Contents, the gap in the byte ranges: all before it is covered.
	 */
	final long contentsOffset;

	/**
	 * The token's genTime.
	 */
	private final Calendar genTime = Calendar.getInstance();

	/**
	 * The DSS of the document's latest revision.
	 */
	private final PadesLTVParameters documentLTVParams;

	/**
	 * @param signature the document time-stamp dictionary
	 * @param pdf the whole PDF file
	 * @param documentLTVParams the DSS of the document's latest revision
	 * @throws IOException if the byte ranges do not fit the file or /Contents holds no token
	 */
	DocumentTimestamp(PDSignature signature, byte[] pdf, PadesLTVParameters documentLTVParams) throws IOException {
		contents = PdfSignatureReader.trim(signature.getContents(pdf));
		signedContent = signature.getSignedContent(pdf);
		int[] byteRange = signature.getByteRange();
		revision = Arrays.copyOf(pdf, Math.min(pdf.length, byteRange[2] + byteRange[3]));
		contentsOffset = byteRange[1];
		this.documentLTVParams = documentLTVParams;
		try {
			genTime.setTime(new TimeStampToken(contents).getTSTInfo().getGenTime());
		} catch (CodingException e) {
			throw new IOException("no time-stamp token in the document time-stamp: " + e.getMessage(), e);
		}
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

	/**
	 * @return the token's genTime, never null
	 */
	public Calendar getSigningTime() {
		return (Calendar) genTime.clone();
	}

	/**
	 * @return the bytes of the /ByteRange, which the token's message imprint covers
	 */
	public byte[] getSignedContent() {
		return signedContent.clone();
	}

	/**
	 * @return the DSS as of the revision that this time-stamp covers, an empty store if there is
	 *   none
	 * @throws PdfSignatureException never here
	 * @throws IOException if that revision or its DSS cannot be read
	 */
	public PadesLTVParameters getLTVParams() throws PdfSignatureException, IOException {
		try (PDDocument document = Loader.loadPDF(revision)) {
			return PdfSignatureReader.readDSS(document);
		}
	}

	/**
	 * @return the DSS of the document's latest revision, which holds the validation data added
	 *   after this time-stamp, e.g. for its TSA certificate
	 */
	public PadesLTVParameters getDocumentLTVParams() {
		return documentLTVParams;
	}
}
