package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.POEFormat;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds proofs of existence (POEs): the earliest time at which a signature, certificate, CRL or
 * OCSP response is proven to have existed.
 */
public class POEContainer {

	private final Map<AdESSignature, Date> signaturePOEs = new IdentityHashMap<AdESSignature, Date>();
	private final Map<Object, Date> objectPOEs = new HashMap<Object, Date>();
	private final List<POEFormat> poes = new ArrayList<POEFormat>();

	public void addPOE(AdESSignature signature, Date time) {
		signaturePOEs.put(signature, earliest(signaturePOEs.get(signature), time));
	}

	public void addPOE(X509Certificate cert, Date time) {
		addObjectPOE(cert, time);
	}

	public void addPOE(X509CRL crl, Date time) {
		addObjectPOE(crl, time);
	}

	public void addPOE(OCSPResponse ocsp, Date time) {
		addObjectPOE(ocsp, time);
	}

	public void addPOE(POEFormat poe) {
		poes.add(poe);
	}

	/**
	 * @return the earliest POE of the signature, or the current time of the requester if there
	 *         is none
	 */
	public Date getPOEbyAdESSignature(AdESSignature signature, ValidationObject requester) {
		Date time = signaturePOEs.get(signature);
		return time != null ? time : requester.getTimeStrategy().getTime();
	}

	/**
	 * @return the earliest POE of the certificate, or the current time of the requester if there
	 *         is none
	 */
	public Date getPOEbyCert(X509Certificate cert, ValidationObject requester) {
		Date time = objectPOEs.get(cert);
		return time != null ? time : requester.getTimeStrategy().getTime();
	}

	private void addObjectPOE(Object object, Date time) {
		objectPOEs.put(object, earliest(objectPOEs.get(object), time));
	}

	private static Date earliest(Date a, Date b) {
		return a == null || b.before(a) ? b : a;
	}
}
