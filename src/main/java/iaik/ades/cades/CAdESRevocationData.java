/*
 * Stores CRLs and OCSP responses in maps built by AdESUtil, so entries that map to the same key
 * are kept only once. Data comes either from a CMS RevocationInfoChoices or from plain arrays. The
 * getters return fresh HashSet copies of the map values, so callers may add to them without
 * changing this object.
 */
package iaik.ades.cades;

import iaik.ades.RevocationData;
import iaik.ades.util.AdESUtil;
import iaik.asn1.CodingException;
import iaik.cms.CMSParsingException;
import iaik.cms.OCSPRevocationInfo;
import iaik.cms.RevocationInfoChoices;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ReqCert;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CAdESRevocationData implements RevocationData {
	
	private Map<String, X509CRL> crlMap;
	private Map<ReqCert, OCSPResponse> ocspMap;
	
	/**
	 * Constructor.
	 * Empty revocation data.
	 */
	protected CAdESRevocationData() {
		this.crlMap = new HashMap<String, X509CRL>();
		this.ocspMap = new HashMap<ReqCert, OCSPResponse>();
	}
	
	/**
	 * Constructor.
	 * @param choices
	 * @throws CMSParsingException
	 */
	public CAdESRevocationData(RevocationInfoChoices choices) throws CMSParsingException {
		this.crlMap = AdESUtil.buildCRLRevocationData(
				Arrays.asList(choices.getX509CRLs()));
		Set<OCSPResponse> set = new HashSet<OCSPResponse>();
		for (OCSPRevocationInfo basic : choices.getOCSPRevocationInfos()) {
			try {
				// Each OCSP entry holds only a basic response, which is wrapped in a full
				// OCSPResponse; one that throws CodingException is left out rather than failing
				// the whole set.
				set.add(new OCSPResponse(basic.getBasicResponse()));
			} catch (CodingException e) {
				// invalid OCSP response, skip
			}
		}
		this.ocspMap = AdESUtil.buildOCSPRevocationData(set);
	}
	
	/**
	 * Constructor.
	 * @param crls
	 * @param responses
	 */
	public CAdESRevocationData(X509CRL[] crls, OCSPResponse[] responses) {
		// The empty maps from this() are replaced below; null arrays are first turned into empty
		// ones so Arrays.asList gets real input.
		this();
		if (crls == null) {
			crls = new X509CRL[0];
		}
		if (responses == null) {
			responses = new OCSPResponse[0];
		}
		this.crlMap = AdESUtil.buildCRLRevocationData(
				Arrays.asList(crls));
		this.ocspMap = AdESUtil.buildOCSPRevocationData(
				Arrays.asList(responses));
	}
	
	@Override
	public Set<X509CRL> getCrlData() {
		return new HashSet<X509CRL>(crlMap.values());
	}

	@Override
	public Set<OCSPResponse> getOcspData() {
		return new HashSet<OCSPResponse>(ocspMap.values());
	}

}
