/*
 * Gathers the time-stamps of a PAdES signature and turns its document time-stamps into proofs of
 * existence. The constructor copies the signature and content time-stamps from the CAdES
 * time-stamps and builds the document time-stamps with PAdESUtil. The signature, content and
 * document getters return the stored sets themselves, so a caller's changes to them show up here.
 * The sig-and-refs, refs-only and archive getters hand out a new empty set on each call.
 * extractPOES validates the document time-stamps at a fixed verification time and records, for
 * each trusted one, a POE at its signing time for the signature and the validation data it
 * carries.
 */
package iaik.ades.pades;

import iaik.ades.AdESSignature;
import iaik.ades.POEFormatImpl;
import iaik.ades.POEType;
import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESTimeStamps;
import iaik.asn1.CodingException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.TSTValidation;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The time-stamps of a PAdES signature, including its document time-stamps.
 */
public class PAdESTStamps
    implements PAdESTimeStamps {

    private Set<TimeStamp> documentTimeStamps;

    /**
     * The <code>Set</code> of SignatureTimeStamps contained
     * in this <code>PAdESTStamps</code>
     */
    protected Set<TimeStamp> signatureTimeStamps_;

    /**
     * The <code>Set</code> of ContentTimeStamps contained
     * in this <code>PAdESTStamps</code>
     */
    protected Set<TimeStamp> contentTimeStamps_;

    /**
     * Constructs the <code>PAdESTStamps</code> from the passed CAdES time-stamps
     * and document time-stamps.
     *
     * @param ts
     *    the CAdES time-stamps of the signature
     * @param doctimestamps
     *    the document time-stamps
     */
    public PAdESTStamps (CAdESTimeStamps ts, List doctimestamps)
            throws CodingException, CmsCadesException, PdfSignatureException {
        // Copying into new sets means later changes to the sets of ts do not reach this object,
        // and the reverse.
        this.signatureTimeStamps_ = new HashSet<TimeStamp>(ts.getSignatureTimeStamps());
        this.contentTimeStamps_ = new HashSet<TimeStamp>(ts.getContentTimeStamps());
        this.documentTimeStamps = PAdESUtil.getDocumentTimeStamps(doctimestamps);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<TimeStamp> getSignatureTimeStamps() {
        return this.signatureTimeStamps_;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<TimeStamp> getSigAndRefsTimeStamps() {
        // A fresh set on each call lets callers add to the result without affecting later calls.
        return new HashSet<TimeStamp>();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<TimeStamp> getRefsOnlyTimeStamps() {
        return new HashSet<TimeStamp>();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<TimeStamp> getContentTimeStamps() {
        return this.contentTimeStamps_;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<TimeStamp> getDocumentTimeStamps() {
        return this.documentTimeStamps;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<TimeStamp> getArchiveTimeStamps() {
        return new HashSet<TimeStamp>();
    }

    /**
     * Validates the document time-stamps and collects proofs of existence for
     * the signature and the validation data covered by each trusted one.
     */
    @Override
    public POEContainer  extractPOES(Date verificationTime, ValidationData data, ValidationReport report) {
        AdESSignature signature = data.getAdESSignature();
        POEContainer container = new POEContainer();

        List doctstamps = new ArrayList<TimeStamp>(this.documentTimeStamps);
        // With no document time-stamps, no validation runs and the result is an empty container.
        if (doctstamps.isEmpty()) return container;

        TSTValidationReport tsValidationReport = new TSTValidationReport("Archive Timestamp extraction/validation");
        tsValidationReport.addCandidateTimeStamps(doctstamps);

        // The validator judges the time-stamps at the given verificationTime rather than at the
        // current time.
        TSTValidation tsVal = (TSTValidation) ValidationFactory.getValidation(ValidationFactory.InternalValidation.TST);
        tsVal.setTimeStrategy(new SpecificTimeStrategy(verificationTime));
        tsVal.enableDeleteSubsequent();
        try {
            tsVal.validate(data, tsValidationReport);
        } catch (ValidationException e) {
            // A failed validation yields an empty container, so no POE is reported from any
            // document time-stamp.
            return new POEContainer();
        }

        for (TimeStamp ts : tsValidationReport.getTrustedTimeStamps()){
            // The cast needs every trusted time-stamp to wrap a DocumentTimestamp, which holds
            // while the candidates come from documentTimeStamps.
            DocumentTimestamp cms=(DocumentTimestamp)ts.getTimeStamp();

            Date poetime = cms.getSigningTime().getTime();
            String algo = ts.getSignatureAlgorithm();
            POEType poetype = POEType.DOC;

            // The signature's POE is added before the LTV parameters are read, so it stays even
            // when reading them throws. For example, a trusted time-stamp signed at time T gives
            // the signature a POE at T.
            container.addPOE(signature, poetime);
            try {
                PadesLTVParameters params = cms.getLTVParams();
                //we add all validation data in this timestamps as poes....
                CertificateValidationData globalValidationData = params.getGlobalValidationData();
                // The certificates, CRLs and OCSP responses in the global validation data all get
                // the same POE time as the signature.
                for (X509Certificate cert : globalValidationData.getCertificates()) {
                    container.addPOE(cert, poetime);
                }
                for (X509CRL crl : globalValidationData.getCrls()) {
                    container.addPOE(crl, poetime);
                }
                for (OCSPResponse ocsp : globalValidationData.getOcspResponses()) {
                    container.addPOE(ocsp, poetime);
                }
                // Each per-entry validation data set from the LTV parameters also gets POEs at
                // that same time.
                Collection<CertificateValidationData> cvdValues =
                    params.getValidationData().values();
                for (CertificateValidationData cvd : cvdValues) {
                    for (X509Certificate cert : cvd.getCertificates()) {
                        container.addPOE(cert, poetime);
                    }
                    for (X509CRL crl : cvd.getCrls()) {
                        container.addPOE(crl, poetime);
                    }
                    for (OCSPResponse ocsp : cvd.getOcspResponses()) {
                        container.addPOE(ocsp, poetime);
                    }
                }
                // Records the time-stamp's own POE, with its algorithm, signer certificate and
                // that certificate's validation data, under the DOC type. It is skipped when an
                // earlier step in this try throws, but the POEs already added stay.
                container.addPOE(new POEFormatImpl(poetime, algo, poetype, ts.getSignatureCertificate(), ts.getSignatureCertificateValidationData().getCertificateData(), ts.getSignatureCertificateValidationData().getRevocationData()));
            } catch (PdfSignatureException e) {
            } catch (IOException e) {
            }

        }
        return container;
    }
}
