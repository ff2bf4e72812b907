/*
 * Gathers the archive, signature and content time-stamps of one CAdES signer through CAdESUtil at
 * construction and keeps them in three sets, which the getters return directly. Sig-and-refs and
 * refs-only time-stamps are not collected; those getters always return new empty sets. extractPOES
 * passes the archive time-stamps to AdESUtil to build proofs of existence.
 */
package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.ades.util.AdESUtil;
import iaik.asn1.CodingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.cmscades.CmsCadesException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CAdESTStamps implements CAdESTimeStamps {
	
	/**
	 * All three sets stay null after the protected no-argument constructor until a subclass
	 * assigns them. extractPOES needs the archive set to be non-null so it can copy it.
	 */
	protected Set<TimeStamp> archiveTimeStamps_;
	protected Set<TimeStamp> signatureTimeStamps_;
	protected Set<TimeStamp> contentTimeStamps_;
	
	/**
	 * Constructor.
	 */
	protected CAdESTStamps() {
		// empty
	}
	
	/**
	 * Constructor.
	 * Retrieve all time-stamps (archive, signature, content).
	 * @param data
	 * @param info
	 */
	public CAdESTStamps(SignedDataStream data, SignerInfo info)
			throws CodingException, CmsCadesException {
		this.archiveTimeStamps_ = CAdESUtil.getArchiveTimeStamps(data, info);
		this.signatureTimeStamps_ = CAdESUtil.getSignatureTimeStamps(info);
		this.contentTimeStamps_ = CAdESUtil.getContentTimeStamps(info);
	}

	@Override
	public Set<TimeStamp> getArchiveTimeStamps() {
		return this.archiveTimeStamps_;
	}

	@Override
	public Set<TimeStamp> getSignatureTimeStamps() {
		return this.signatureTimeStamps_;
	}

	@Override
	public Set<TimeStamp> getSigAndRefsTimeStamps() {
		// does not apply
		return new HashSet<TimeStamp>();
	}

	@Override
	public Set<TimeStamp> getRefsOnlyTimeStamps() {
		// does not apply
		return new HashSet<TimeStamp>();
	}

	@Override
	public Set<TimeStamp> getContentTimeStamps() {
		return this.contentTimeStamps_;
	}

	@Override
	public POEContainer extractPOES(Date validationTime,
			ValidationData validationData, ValidationReport validationReport) {
    	// The set is copied into a list because AdESUtil takes a list of time-stamps.
    	return AdESUtil.extractPOEFromArchive(validationTime, 
    			validationData, new ArrayList<TimeStamp>(this.archiveTimeStamps_), validationReport);
	}

}
