package iaik.ades.xades;

import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An implementation of a <code>CertificateValidationData</code> for
 * XML Advanced Electronic Signatures (XAdES).
 */
public class XAdESCertificateValidationData
    implements CertificateValidationData {

    /**
     * The XML signature instance of this <code>XAdESCertificateValidationData</code>
     */
    private XAdESSignature signature;

    /**
     * The revocation data of this <code>XAdESCertificateValidationData</code>
     */
    private XAdESRevocationData revocationData;

    /**
     * The certificate data of this <code>XAdESCertificateValidationData</code>
     */
    private Set<X509Certificate> certificates;

    /**
     * Creates empty <code>XAdESCertificateValidationData</code> instance without
     * using an <code>XAdESSignature</code>
     */
    public XAdESCertificateValidationData () {
        // No signature is attached. The certificate set and revocation data are empty but never
        // null.
        this.signature = null;
        this.revocationData = new XAdESRevocationData();
        this.certificates = new HashSet<X509Certificate>();
    }

    /**
     * Creates <code>XAdESCertificateValidationData</code> object from a
     * <code>Set</code> of certificates and a <code>XAdESRevocationData</code>
     * instance.
     *
     * @param certificates The <code>Set</code> of certificates
     * @param revocationData The associated <code>XAdESRevocationData</code>
     */
    public XAdESCertificateValidationData (Set<X509Certificate> certificates,
        XAdESRevocationData revocationData) {
        // The given set and revocation data are stored as they are, not copied, so later changes
        // to them show through here.
        this.certificates = certificates;
        this.revocationData = revocationData;
        this.signature = null;
    }

    /**
     * Creates <code>XAdESCertificateValidationData</code> object from the
     * certificate data and revocation data stored in and associated with the
     * given <code>XAdESSignature</code>.
     *
     * @param signature The <code>XAdESSignature</code> this
     *   <code>XAdESCertificateValidationData</code> is related to
     */
    public XAdESCertificateValidationData (XAdESSignature signature) {
        this.signature = signature;

        // Revocation data is read from the same signature, independently of the certificate lookup
        // below.
        this.revocationData = new XAdESRevocationData (this.signature);

        try {
            // A NullPointerException anywhere along this chain, for example when a step returns
            // null, leaves an empty certificate set.
            List encapCerts = XAdESUtil.getUnsignendSignatureProperties(
                this.signature).getCertificateValues().
                    getCertificates();
            List certList = new ArrayList();
            for (Object encapCert: encapCerts) {
                // Entries that are not encapsulated X.509 certificates are skipped.
                if (encapCert instanceof EncapsulatedX509Certificate) {
                    certList.add(((EncapsulatedX509Certificate)
                        encapCert).getX509Certificate());
                }
            }
            // The set collapses duplicate certificates.
            this.certificates = new HashSet<X509Certificate>(certList);
        } catch (NullPointerException ex) {
            this.certificates = new HashSet<X509Certificate>();
        }
    }

    /**
     * Creates <code>XAdESCertificateValidationData</code> object from the
     * certificate data stored in the given signature and the given
     * <code>XAdESRevocationData</code>.
     *
     * @param signature The <code>XAdESSignature</code> this
     *   <code>XAdESCertificateValidationData</code> is related to
     * @param revocationData The <code>XAdESRevocationData</code> created from
     *   an external source related to this signature
     */
    public XAdESCertificateValidationData (XAdESSignature signature,
        XAdESRevocationData revocationData) {
        // The certificates come from the signature, but the revocation data is the caller's, which
        // is stored without copying.
        this.signature = signature;
        this.revocationData = revocationData;

        try {
            // As in the single-argument constructor, a NullPointerException along this chain
            // leaves an empty certificate set.
            List encapCerts = XAdESUtil.getUnsignendSignatureProperties(
            this.signature).getCertificateValues().
                getCertificates();
            List certList = new ArrayList();
            for (Object encapCert: encapCerts) {
                if (encapCert instanceof EncapsulatedX509Certificate) {
                    certList.add(((EncapsulatedX509Certificate) encapCert).
                        getX509Certificate());
                }
            }
            this.certificates = new HashSet<X509Certificate>(certList);
        } catch (NullPointerException ex) {
            this.certificates = new HashSet<X509Certificate>();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<X509Certificate> getCertificateData () {
        return this.certificates;
    }

    /**
     * @inheritDoc
     */
    @Override
    public RevocationData getRevocationData () {
        return this.revocationData;
    }
}
