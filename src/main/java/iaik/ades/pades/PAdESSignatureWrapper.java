package iaik.ades.pades;

import iaik.ades.AdESSignatureType;
import iaik.ades.TimeStamp;
import iaik.ades.cades.CAdESCertificateValidationData;
import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.ades.cades.CAdESTimeStamps;
import iaik.asn1.CodingException;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * An implementation of a <code>AdESSignature</code> for PAdES signatures.
 */
public class PAdESSignatureWrapper
    extends CAdESSignatureWrapper {

    /**
     * Wraps a CAdES signature, then replaces its signing time, validation data and time-stamps
     * with their PAdES forms.
     */
    public PAdESSignatureWrapper (ApprovalSignature signature,
        SignedDataStream sds, SignerInfo si, X509Certificate cert,
        PadesLTVParameters globalLtvParams, List doctimestamps)
        throws CMSException, CmsCadesException, PdfSignatureException {
        // Must run first, because it fills validationData_ and timeStamps_, which are cast and
        // replaced below.
        super(sds, si, cert);
        // prefer the signing time given in the signature dictionary
        try {
            Date dictSigningTime = signature.getSignatureDictionaryDate().getTime();
            this.signingTime_ = dictSigningTime != null ? dictSigningTime : this.signingTime_;
        } catch (NullPointerException ex) {
            // without a dictionary date, the signing time set by the superclass stays
        }
        // The cast relies on the superclass having created CAdES validation data. Otherwise this
        // throws ClassCastException.
        this.validationData_ = new PAdESCertificateValidationData(
            (CAdESCertificateValidationData) this.validationData_, globalLtvParams);
        try {
            this.timeStamps_ = new PAdESTStamps(
                (CAdESTimeStamps) this.timeStamps_, doctimestamps);
            // the TSA data of the signature's time-stamps also holds the DSS
            PAdESUtil.addDSS(this.timeStamps_.getSignatureTimeStamps(), globalLtvParams);
        } catch (CodingException ex) {
            // Both decoding failures surface as CMSException, so callers handle a single exception
            // type.
            throw new CMSException("Error while wrapping the signature");
        } catch (CmsCadesException ex) {
            throw new CMSException("Error while wrapping the signature");
        }
    }

    public PAdESSignatureWrapper (ApprovalSignature signature,
        SignedDataStream sds, SignerInfo si, X509Certificate cert,
        ArrayList<DocumentTimestamp> doctimestamps)
        throws CMSException, CmsCadesException, PdfSignatureException {
        // Without LTV parameters, only the signature's own validation data is used.
        this(signature, sds, si, cert, null, doctimestamps);
    }

    /**
     * Return the <code>AdESSignatureType</code> of this signature.
     *
     * @return the <code>AdESSignatureType</code> of this signature
     */
    @Override
    public AdESSignatureType getType() {
        return AdESSignatureType.PAdES;
    }

    /**
     * Return the <code>Set</code> of content time-stamps of this signature.
     *
     * @return the <code>Set</code> of content time-stamps within this signature
     */
    @Override
    public Set<TimeStamp> getContentTimeStamp() {
        // The cast relies on the constructor having replaced timeStamps_ with a PAdESTStamps.
        return ((PAdESTStamps) this.timeStamps_).getContentTimeStamps();
    }
}
