// Stand-in for the outside class iaik.pdf.parameters.CertificateValidationData: decodes the streams of a PDF DSS or VRI dictionary read with PDFBox.
package iaik.pdf.parameters;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSStream;

/**
 * The certificates, CRLs and OCSP responses of one dictionary of a document security store:
 * the DSS itself (keys <code>/Certs</code>, <code>/CRLs</code>, <code>/OCSPs</code>) or a VRI
 * entry (keys <code>/Cert</code>, <code>/CRL</code>, <code>/OCSP</code>).
 */
public class CertificateValidationData {

	private final X509Certificate[] certificates;
	private final X509CRL[] crls;
	private final OCSPResponse[] ocspResponses;

	/**
	 * Decodes the stream arrays under the given keys of the dictionary.
	 *
	 * @param dict the dictionary, null for no data
	 * @param certKey the key of the certificate array
	 * @param crlKey the key of the CRL array
	 * @param ocspKey the key of the OCSP response array
	 * @throws IOException if a stream cannot be read or decoded
	 */
	CertificateValidationData(COSDictionary dict, String certKey, String crlKey, String ocspKey) throws IOException {
		try {
			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			for (byte[] der : streams(dict, certKey)) {
				certs.add(new X509Certificate(der));
			}
			List<X509CRL> crlList = new ArrayList<X509CRL>();
			for (byte[] der : streams(dict, crlKey)) {
				crlList.add(new X509CRL(der));
			}
			List<OCSPResponse> ocsps = new ArrayList<OCSPResponse>();
			for (byte[] der : streams(dict, ocspKey)) {
				ocsps.add(new OCSPResponse(der));
			}
			certificates = certs.toArray(new X509Certificate[0]);
			crls = crlList.toArray(new X509CRL[0]);
			ocspResponses = ocsps.toArray(new OCSPResponse[0]);
		} catch (GeneralSecurityException e) {
			throw new IOException("invalid validation data in the DSS: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the decoded contents of the streams in the array under the key
	 */
	private static List<byte[]> streams(COSDictionary dict, String key) throws IOException {
		List<byte[]> result = new ArrayList<byte[]>();
		COSBase value = dict == null ? null : dict.getDictionaryObject(key);
		if (value instanceof COSArray) {
			COSArray array = (COSArray) value;
			for (int i = 0; i < array.size(); i++) {
				COSBase entry = array.getObject(i);
				if (entry instanceof COSStream) {
					try (InputStream in = ((COSStream) entry).createInputStream()) {
						result.add(in.readAllBytes());
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return the certificates, never null
	 */
	public X509Certificate[] getCertificates() {
		return certificates.clone();
	}

	/**
	 * @return the CRLs, never null
	 */
	public X509CRL[] getCrls() {
		return crls.clone();
	}

	/**
	 * @return the OCSP responses, never null
	 */
	public OCSPResponse[] getOcspResponses() {
		return ocspResponses.clone();
	}
}
