package iaik.ades.xades;

import iaik.ades.RevocationData;
import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An implementation of a <code>RevocationData</code> for
 * XML Advanced Electronic Signatures (XAdES).
 */
public class XAdESRevocationData
    implements RevocationData {

    /**
     * The XML signature instance of this <code>XAdESRevocationData</code>
     */
    private XAdESSignature signature;

    /**
     * The CRL data of this <code>XAdESRevocationData</code>
     */
    private Set<X509CRL> crls;

    /**
     * The OCSP response data of this <code>XAdESRevocationData</code>
     */
    private Set<OCSPResponse> ocspResponses;

    /**
     * Creates empty <code>XAdESRevocationData</code> instance without using
     * an <code>XAdESSignature</code>
     */
    public XAdESRevocationData () {
        // No signature is attached. Both sets are empty but never null.
        this.signature = null;
        this.crls = new HashSet<X509CRL>();
        this.ocspResponses = new HashSet<OCSPResponse>();
    }

    /**
     * Creates <code>XAdESRevocationData</code> object from a
     * <code>Set</code> of CRLs and OCSP responses.
     *
     * @param crls The <code>Set</code> of CRLs
     * @param ocspResponses The associated <code>Set</code> of OCSP responses
     */
    public XAdESRevocationData (Set<X509CRL> crls,
        Set<OCSPResponse> ocspResponses) {
        // The given sets are stored as they are, not copied, so later changes to them show through
        // here.
        this.crls = crls;
        this.ocspResponses = ocspResponses;
        this.signature = null;
    }

    /**
     * Creates <code>XAdESRevocationData</code> object from the revocation
     * data stored in the given <code>XAdESSignature</code>.
     *
     * @param signature The <code>XAdESSignature</code> this
     *   <code>XAdESRevocationData</code> is related to
     */
    public XAdESRevocationData (XAdESSignature signature) {
        this.signature = signature;
        // revVals may be null. Each block below then falls back to an empty set on its own.
        RevocationValues revVals = XAdESUtil.getRevocationValues(
            this.signature);
        // Only a NullPointerException falls back to an empty set. Any other failure in this loop,
        // such as a failed cast, leaves the constructor.
        try {
            List encapCrls = revVals.getCRLValues();
            List crlList = new ArrayList();
            for (Object encapCrl: encapCrls) {
                crlList.add(((EncapsulatedCRLValue) encapCrl).getCRL());
            }
            this.crls = new HashSet<X509CRL>(crlList);
        } catch (NullPointerException ex) {
            this.crls = new HashSet<X509CRL>();
        }
        // A separate try block, so a failure reading the CRLs does not discard the OCSP responses.
        try {
            List encapOcspResponses = revVals.getOCSPValues();
            List ocspList = new ArrayList();
            for (Object encapOcspResponse: encapOcspResponses) {
                try {
                    // Each response is decoded on its own, so one bad entry drops only itself.
                    ocspList.add(new OCSPResponse(((EncapsulatedOCSPValue)
                        encapOcspResponse).getOCSPResponse()));
                } catch (Exception ex) {
                    // NOTE: ignore OCSP which cannot be decoded
                }
            }
            this.ocspResponses = new HashSet<OCSPResponse>(ocspList);
        } catch (NullPointerException ex) {
            this.ocspResponses = new HashSet<OCSPResponse>();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<X509CRL> getCrlData() {
        // Returns the internal set, so changes made by a caller affect this object.
        return this.crls;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<OCSPResponse> getOcspData() {
        // Returns the internal set, so changes made by a caller affect this object.
        return this.ocspResponses;
    }
}
