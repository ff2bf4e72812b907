// Stand-in for the outside class iaik.pdf.signature.ApprovalSignature: a PDF approval signature read with PDFBox, its CMS handed to iaik.cms.SignedDataStream.
package iaik.pdf.signature;

import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

/**
 * An approval signature of a PDF (SubFilter <code>ETSI.CAdES.detached</code> or
 * <code>adbe.pkcs7.detached</code>): a detached CMS signature over the signature dictionary's
 * byte ranges.
 */
public class ApprovalSignature {

	/**
	 * The /M entry, null if absent.
	 */
	private final Calendar signDate;

	/**
	 * The CMS in /Contents, without its zero padding.
	 */
	private final byte[] contents;

	/**
	 * The bytes of the /ByteRange.
	 */
	private final byte[] signedContent;

	/**
	 * The end of the last byte range, i.e. of the revision that this signature closes.
	 */
	final long end;

	/**
	 * The SignedData, read on first use.
	 */
	private SignedDataStream signedData;

	/**
	 * @param signature the signature dictionary
	 * @param pdf the whole PDF file
	 * @throws IOException if the byte ranges do not fit the file
	 */
	ApprovalSignature(PDSignature signature, byte[] pdf) throws IOException {
		signDate = signature.getSignDate();
		contents = PdfSignatureReader.trim(signature.getContents(pdf));
		signedContent = signature.getSignedContent(pdf);
		int[] byteRange = signature.getByteRange();
		end = (long) byteRange[2] + byteRange[3];
	}

	/**
	 * @return the signing time of the signature dictionary (/M), null if absent
	 */
	public Calendar getSignatureDictionaryDate() {
		return signDate == null ? null : (Calendar) signDate.clone();
	}

	/**
	 * @return the CMS SignedData of /Contents with the bytes of the byte ranges as its detached
	 *   content; the same object on each call
	 * @throws PdfSignatureException if /Contents holds no SignedData
	 */
	public synchronized SignedDataStream getSignedDataStream() throws PdfSignatureException {
		if (signedData == null) {
			try {
				SignedDataStream sds = new SignedDataStream(new ByteArrayInputStream(contents));
				sds.setInputStream(new ByteArrayInputStream(signedContent));
				signedData = sds;
			} catch (CMSParsingException | IOException e) {
				throw new PdfSignatureException("no CMS signature in /Contents: " + e.getMessage());
			}
		}
		return signedData;
	}

	/**
	 * @return the signer info of the signature (the first of its SignedData)
	 * @throws PdfSignatureException if /Contents holds no SignedData or no signer info
	 */
	public SignerInfo getSignerInfo() throws PdfSignatureException {
		SignerInfo[] infos = getSignedDataStream().getSignerInfos();
		if (infos.length == 0) {
			throw new PdfSignatureException("the CMS signature has no signer info");
		}
		return infos[0];
	}
}
