// Stand-in for the outside PDF signature reading entry of iaik.pdf.signature: finds a PDF's signature dictionaries and its DSS with PDFBox.
package iaik.pdf.signature;

import iaik.pdf.parameters.PadesLTVParameters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;

/**
 * Reads the signatures of a PDF file: the approval signatures (SubFilter
 * <code>ETSI.CAdES.detached</code>, <code>adbe.pkcs7.detached</code>), the document time-stamps
 * (<code>ETSI.RFC3161</code>) and the document security store of the latest revision.
 */
public class PdfSignatureReader {

	private final List<ApprovalSignature> approvalSignatures = new ArrayList<ApprovalSignature>();
	private final ArrayList<DocumentTimestamp> documentTimestamps = new ArrayList<DocumentTimestamp>();
	private final PadesLTVParameters ltvParameters;

	/**
	 * Reads a PDF file.
	 *
	 * @param pdf the whole file
	 * @throws IOException if it is no readable PDF, or a signature or the DSS cannot be decoded
	 */
	public PdfSignatureReader(byte[] pdf) throws IOException {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			ltvParameters = readDSS(document);
			for (PDSignature signature : document.getSignatureDictionaries()) {
				String subFilter = signature.getSubFilter();
				if ("ETSI.RFC3161".equals(subFilter)) {
					documentTimestamps.add(new DocumentTimestamp(signature, pdf, ltvParameters));
				} else if ("ETSI.CAdES.detached".equals(subFilter) || "adbe.pkcs7.detached".equals(subFilter)) {
					approvalSignatures.add(new ApprovalSignature(signature, pdf));
				}
			}
		}
	}

	/**
	 * @return the approval signatures, in the order of the document's signature fields
	 */
	public List<ApprovalSignature> getApprovalSignatures() {
		return Collections.unmodifiableList(approvalSignatures);
	}

	/**
	 * @return the document time-stamps added after the signature, whose byte ranges cover it, in the
	 *   order of the document's signature fields
	 */
	public ArrayList<DocumentTimestamp> getDocumentTimestamps(ApprovalSignature signature) {
		ArrayList<DocumentTimestamp> result = new ArrayList<DocumentTimestamp>();
		for (DocumentTimestamp timestamp : documentTimestamps) {
			if (signature.end <= timestamp.contentsOffset) {
				result.add(timestamp);
			}
		}
		return result;
	}

	/**
	 * @return the DSS of the latest revision, an empty store if there is none
	 */
	public PadesLTVParameters getLTVParameters() {
		return ltvParameters;
	}

	/**
	 * @return the DSS of the document's catalog, an empty store if there is none
	 */
	static PadesLTVParameters readDSS(PDDocument document) throws IOException {
		return new PadesLTVParameters(document.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS")));
	}

	/**
	 * Cuts the zero padding of /Contents after its (DER or BER) object.
	 *
	 * @param contents the /Contents bytes
	 * @return the object's encoding, or the bytes as given if they hold no ASN.1 object
	 */
	static byte[] trim(byte[] contents) {
		ByteArrayInputStream in = new ByteArrayInputStream(contents);
		try (ASN1InputStream asn1 = new ASN1InputStream(in)) {
			asn1.readObject();
		} catch (IOException | RuntimeException e) {
			return contents;
		}
		return Arrays.copyOf(contents, contents.length - in.available());
	}
}
