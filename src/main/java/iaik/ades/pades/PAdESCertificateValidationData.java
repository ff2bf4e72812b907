package iaik.ades.pades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.ades.cades.CAdESCertificateValidationData;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An implementation of a <code>CertificateValidationData</code> for PAdES
 * signatures.
 */
public class PAdESCertificateValidationData
    implements CertificateValidationData {

    private Set<X509Certificate> certificates;
    private PAdESRevocationData revocationData;

    /**
     * Creates a <code>PAdESCertificateValidationData</code> instance from the
     * given CAdES certificate validation data, extended by the global
     * validation data of the given LTV parameters (if not <code>null</code>).
     */
    public PAdESCertificateValidationData (CAdESCertificateValidationData cvd,
        PadesLTVParameters ltvParams) {
        // Copies the CAdES certificates into a new set so that adding the global LTV certificates
        // leaves the given data unchanged. A certificate present in both sources is kept once.
        this.certificates = new HashSet<X509Certificate>(cvd.getCertificateData());
        if (ltvParams != null) {
            iaik.pdf.parameters.CertificateValidationData vdg = ltvParams.getGlobalValidationData();
            this.certificates.addAll(Arrays.asList(vdg.getCertificates()));
        }
        // Revocation data is merged from the same two sources, so certificates and revocation data
        // stay consistent.
        this.revocationData = new PAdESRevocationData(cvd.getRevocationData(), ltvParams);
    }

    /**
     * Prepare and return the certificate data <code>Set</code>.
     *
     * @return a <code>Set</code> containing all certificates contained in
     *   this certificate validation data
     */
    @Override
    public Set<X509Certificate> getCertificateData () {
        // Returns the internal set, so changes made by a caller affect this object.
        return this.certificates;
    }

    /**
     * Prepare and return revocation data.
     *
     * @return an <code>PAdESRevocationData</code> instance filled with the
     *  revocation data contained in this certificate validation data
     */
    @Override
    public RevocationData getRevocationData () {
        return this.revocationData;
    }
}
