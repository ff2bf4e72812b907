package iaik.ades.pades;

import iaik.ades.RevocationData;
import iaik.ades.util.AdESUtil;
import iaik.pdf.parameters.CertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ReqCert;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of a <code>RevocationData</code> for PAdES signatures.
 */
public class PAdESRevocationData
    implements RevocationData {

    /**
     * Only one CRL is kept per key produced by AdESUtil, so CRLs sharing a key collapse into one
     * entry.
     */
    private Map<String, X509CRL> crlsByName;
    private Map<ReqCert, OCSPResponse> ocspResponsesByRequest;

    /**
     * Creates <code>PAdESRevocationData</code> object from the given CRLs
     * and OCSP responses.
     */
    public PAdESRevocationData (X509CRL[] crls, OCSPResponse[] ocspResponses) {
        // Both arrays must be non-null, because Arrays.asList throws on a null array. Pass empty
        // arrays when there is nothing to add.
        this.crlsByName = AdESUtil.buildCRLRevocationData(Arrays.asList(crls));
        this.ocspResponsesByRequest = AdESUtil.buildOCSPRevocationData(Arrays.asList(ocspResponses));
    }


    /**
     * Creates <code>PAdESRevocationData</code> object from RevocationData and
     * PadesLTVParameters.
     */
    public PAdESRevocationData (RevocationData rd, PadesLTVParameters ltvParams) {
        // Copies the given data into new sets so that merging the global LTV data leaves rd
        // unchanged.
        Set<X509CRL> crls= new HashSet<X509CRL>(rd.getCrlData());
        Set<OCSPResponse> ocspResponses = new HashSet<OCSPResponse>(rd.getOcspData());
        if (ltvParams != null) {
            CertificateValidationData vdg = ltvParams.getGlobalValidationData();
            crls.addAll(Arrays.asList(vdg.getCrls()));
            ocspResponses.addAll(Arrays.asList(vdg.getOcspResponses()));
        }
        this.crlsByName = AdESUtil.buildCRLRevocationData(crls);
        this.ocspResponsesByRequest = AdESUtil.buildOCSPRevocationData(ocspResponses);
    }

    /**
     * Prepare and return the CRL <code>Set</code>.
     *
     * @return a <code>Set</code> containing all CRLs contained in
     *   this revocation data
     */
    @Override
    public Set<X509CRL> getCrlData() {
        // Builds a new set on each call, so a caller's changes never reach the stored maps.
        return new HashSet<X509CRL>(this.crlsByName.values());
    }

    /**
     * Prepare and return the OCSP responses <code>Set</code>.
     *
     * @return a <code>Set</code> containing all OCSP responses contained in
     *   this revocation data
     */
    @Override
    public Set<OCSPResponse> getOcspData() {
        return new HashSet<OCSPResponse>(this.ocspResponsesByRequest.values());
    }
}
