// Stand-in for the outside class iaik.pdf.parameters.PadesLTVParameters: reads a PDF's document security store (DSS) with PDFBox.
package iaik.pdf.parameters;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

/**
 * The long-term validation data of a PDF document: the DSS-level certificates, CRLs and OCSP
 * responses, and the per-signature VRI entries.
 */
public class PadesLTVParameters {

	private final CertificateValidationData globalValidationData;
	private final Map<String, CertificateValidationData> validationData = new HashMap<String, CertificateValidationData>();

	/**
	 * Reads a DSS dictionary.
	 *
	 * @param dss the <code>/DSS</code> dictionary of a document catalog, null for an empty store
	 * @throws IOException if the data cannot be decoded
	 */
	public PadesLTVParameters(COSDictionary dss) throws IOException {
		globalValidationData = new CertificateValidationData(dss, "Certs", "CRLs", "OCSPs");
		COSDictionary vri = dss == null ? null : dss.getCOSDictionary(COSName.getPDFName("VRI"));
		if (vri != null) {
			for (COSName key : vri.keySet()) {
				COSBase entry = vri.getDictionaryObject(key);
				if (entry instanceof COSDictionary) {
					validationData.put(key.getName().toUpperCase(),
							new CertificateValidationData((COSDictionary) entry, "Cert", "CRL", "OCSP"));
				}
			}
		}
	}

	/**
	 * @return the DSS-level validation data, never null
	 */
	public CertificateValidationData getGlobalValidationData() {
		return globalValidationData;
	}

	/**
	 * @return the VRI entries, keyed by the upper-case hex SHA-1 hash of the signature's
	 *   <code>/Contents</code>
	 */
	public Map<String, CertificateValidationData> getValidationData() {
		return Collections.unmodifiableMap(validationData);
	}
}
