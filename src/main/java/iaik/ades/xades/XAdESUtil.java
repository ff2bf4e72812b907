package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingProperties.SignedProperties;
import iaik.xml.crypto.xades.QualifyingProperties.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.XAdESTimeStampToken;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Reads the signer certificate, the unsigned signature properties and the time-stamps of a XAdES
 * signature.
 */
public final class XAdESUtil {

	private XAdESUtil() {
	}

	/**
	 * @return the first X.509 certificate of the KeyInfo's X509Data, or null
	 */
	public static X509Certificate loadCertFromKeyInfo(KeyInfo keyInfo) {
		if (keyInfo == null) return null;
		for (Object content : keyInfo.getContent()) {
			if (content instanceof X509Data) {
				for (Object data : ((X509Data) content).getContent()) {
					if (data instanceof java.security.cert.X509Certificate) {
						try {
							return new X509Certificate(((java.security.cert.X509Certificate) data).getEncoded());
						} catch (CertificateException e) {
							// not decodable: look further
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the UnsignedSignatureProperties, or null if there are none
	 */
	public static UnsignedSignatureProperties getUnsignendSignatureProperties(XAdESSignature signature) {
		QualifyingProperties qp = signature.getQualifyingProperties();
		return qp == null ? null : qp.getUnsignedSignatureProperties();
	}

	/**
	 * @return the RevocationValues, or null if there are none
	 */
	public static RevocationValues getRevocationValues(XAdESSignature signature) {
		UnsignedSignatureProperties usp = getUnsignendSignatureProperties(signature);
		return usp == null ? null : usp.getRevocationValues();
	}

	/**
	 * @return the SignatureTimeStamps
	 */
	public static Set<TimeStamp> getSignatureTimeStamps(XAdESSignature signature) {
		UnsignedSignatureProperties usp = getUnsignendSignatureProperties(signature);
		return toTimeStamps(signature, usp == null ? new ArrayList<XAdESTimeStamp>() : usp.getSignatureTimeStamps());
	}

	/**
	 * @return the ArchiveTimeStamps (XAdES 1.3.2 and 1.4.1)
	 */
	public static Set<TimeStamp> getArchiveTimeStamps(XAdESSignature signature) {
		UnsignedSignatureProperties usp = getUnsignendSignatureProperties(signature);
		return toTimeStamps(signature, usp == null ? new ArrayList<XAdESTimeStamp>() : usp.getArchiveTimeStamps());
	}

	/**
	 * @return the SigAndRefsTimeStamps
	 */
	public static Set<TimeStamp> getRefTimeStamps(XAdESSignature signature) {
		UnsignedSignatureProperties usp = getUnsignendSignatureProperties(signature);
		return toTimeStamps(signature, usp == null ? new ArrayList<XAdESTimeStamp>() : usp.getSigAndRefsTimeStamps());
	}

	/**
	 * @return the RefsOnlyTimeStamps
	 */
	public static Set<TimeStamp> getRefsOnlyTimeStamps(XAdESSignature signature) {
		UnsignedSignatureProperties usp = getUnsignendSignatureProperties(signature);
		return toTimeStamps(signature, usp == null ? new ArrayList<XAdESTimeStamp>() : usp.getRefsOnlyTimeStamps());
	}

	/**
	 * @return the AllDataObjectsTimeStamps
	 */
	public static Set<TimeStamp> getAllDataObjTimeStamps(XAdESSignature signature) {
		SignedProperties sp = getSignedProperties(signature);
		return toTimeStamps(signature, sp == null ? new ArrayList<XAdESTimeStamp>() : sp.getAllDataObjectsTimeStamps());
	}

	/**
	 * @return the IndividualDataObjectsTimeStamps
	 */
	public static Set<TimeStamp> getIndivDataObjTimeStamps(XAdESSignature signature) {
		SignedProperties sp = getSignedProperties(signature);
		return toTimeStamps(signature, sp == null ? new ArrayList<XAdESTimeStamp>() : sp.getIndividualDataObjectsTimeStamps());
	}

	private static SignedProperties getSignedProperties(XAdESSignature signature) {
		QualifyingProperties qp = signature.getQualifyingProperties();
		return qp == null ? null : qp.getSignedProperties();
	}

	/**
	 * Wraps each time-stamp whose TSA certificate is found (in the token or the signature's
	 * certificate values) with the TSA's validation data (the token's and the signature's), its
	 * time, the result of its imprint check and the bare name of its hash algorithm.
	 */
	private static Set<TimeStamp> toTimeStamps(XAdESSignature signature, List<? extends XAdESTimeStamp> timeStamps) {
		Set<TimeStamp> result = new HashSet<TimeStamp>();
		for (XAdESTimeStamp timeStamp : timeStamps) {
			XAdESTimeStampToken token = timeStamp.getTimeStampToken();
			XAdESCertificateValidationData tsaData = new XAdESCertificateValidationData(signature);
			tsaData.getCertificateData().addAll(token.getCertificates());
			tsaData.getRevocationData().getCrlData().addAll(token.getCRLs());
			X509Certificate tsaCert = token.getSignerCertificate(tsaData.getCertificateData());
			if (tsaCert == null) continue;
			boolean imprintValid;
			try {
				imprintValid = timeStamp.validate(signature.getValidateContext());
			} catch (Exception e) {
				imprintValid = false;
			}
			result.add(new XAdESTStamp(tsaCert, tsaData, token.getTime(), imprintValid, token.getHashAlgorithm(), timeStamp));
		}
		return result;
	}
}
