/*
 * Collects the time stamps of one XAdES signature into six sets, one per kind, all read through
 * XAdESUtil when constructed and not refreshed afterwards. The getters return these sets, apart
 * from the individual data object stamps, which are copied on each call. Archive time stamps are
 * also the input for extracting proofs of existence.
 */
package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.ades.util.AdESUtil;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class XAdESTStamps implements XAdESTimeStamps {

	private Set<TimeStamp> signatureTimeStamps = null;
	private Set<TimeStamp> archiveTimeStamps = null;
	
	/**
	 * Certificate and Revocation References TimeStamp
	 */
	private Set<TimeStamp> sigAndRefsTimeStamps = null;
	private Set<TimeStamp> refsOnlyTimeStamps = null;
	private Set<TimeStamp> allDataObjectsTimeStamps = null;
	private Set<TimeStamp> individualDataObjectsTimeStamps = null;

	public XAdESTStamps(XAdESSignature xadesSig){
		this.signatureTimeStamps = XAdESUtil.getSignatureTimeStamps(xadesSig);
		this.archiveTimeStamps = XAdESUtil.getArchiveTimeStamps(xadesSig);
		this.sigAndRefsTimeStamps = XAdESUtil.getRefTimeStamps(xadesSig);
		this.refsOnlyTimeStamps = XAdESUtil.getRefsOnlyTimeStamps(xadesSig);
		this.allDataObjectsTimeStamps = XAdESUtil.getAllDataObjTimeStamps(xadesSig);
		// Extraction happens once here, so changes to the signature after construction are not
		// reflected.
		this.individualDataObjectsTimeStamps= XAdESUtil.getIndivDataObjTimeStamps(xadesSig);		
	}
	
	@Override
	public Set<TimeStamp> getArchiveTimeStamps() {
		return this.archiveTimeStamps;
	}

	@Override
	public Set<TimeStamp> getSignatureTimeStamps() {
		return this.signatureTimeStamps;
	}

	@Override
	public Set<TimeStamp> getSigAndRefsTimeStamps() {
		return this.sigAndRefsTimeStamps;
	}

	@Override
	public Set<TimeStamp> getRefsOnlyTimeStamps() {
		return this.refsOnlyTimeStamps;
	}

	@Override
	public Set<TimeStamp> getAllDataObjectsTimeStamps() {		
		return this.allDataObjectsTimeStamps;
	}

	@Override
	public Set<TimeStamp> getIndividualDataObjectsTimeStamps() {		
		// Returns a fresh copy, so callers may modify the result; the other getters return the
		// stored sets directly.
		return new HashSet<TimeStamp>(this.individualDataObjectsTimeStamps);
	}

	@Override
	public POEContainer extractPOES(Date atTimeInstant, ValidationData vd,
			ValidationReport vr) {
		
		// Copies the archive stamps into a list and delegates the proof-of-existence extraction
		// for the given time to AdESUtil.
		return AdESUtil.extractPOEFromArchive(atTimeInstant, vd, new ArrayList<TimeStamp>(this.archiveTimeStamps), vr);
	}

}
