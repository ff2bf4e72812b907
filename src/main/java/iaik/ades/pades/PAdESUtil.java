package iaik.ades.pades;

import iaik.ades.TimeStamp;
import iaik.ades.TimeStampImpl;
import iaik.ades.cades.CAdESCertificateValidationData;
import iaik.asn1.CodingException;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampToken;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for the document time-stamps of PAdES signatures.
 */
public final class PAdESUtil {

    private PAdESUtil () {
    }

    /**
     * Wraps each document time-stamp of the list into a <code>TimeStamp</code>:
     * its TSA certificate (the token's certificate that its signer identifier
     * names), the token's certificates and revocation data together with the
     * DSS of the document's latest revision, its genTime, the result of the
     * check of its message imprint against the bytes of its byte ranges, and
     * the bare name of the imprint's hash algorithm (e.g. SHA256).
     * <code>getTimeStamp()</code> of each is the <code>DocumentTimestamp</code>.
     * The set iterates newest first, the order of the long-term validation.
     *
     * @param doctimestamps the <code>DocumentTimestamp</code>s, may be
     *   <code>null</code>
     * @return the wrapped document time-stamps, never <code>null</code>
     * @throws CodingException if a token's SignedData cannot be read
     * @throws CmsCadesException if a token cannot be read
     * @throws PdfSignatureException if a document time-stamp holds no token
     */
    public static Set<TimeStamp> getDocumentTimeStamps (List doctimestamps)
        throws CodingException, CmsCadesException, PdfSignatureException {
        List<TimeStamp> result = new ArrayList<TimeStamp>();
        if (doctimestamps == null) return new LinkedHashSet<TimeStamp>();
        for (Object o : doctimestamps) {
            DocumentTimestamp docTimeStamp = (DocumentTimestamp) o;
            TimeStampToken token;
            SignedDataStream tokenData;
            try {
                token = docTimeStamp.getDocumentTimeStamp();
                tokenData = new SignedDataStream(new ByteArrayInputStream(token.getEncoded()));
            } catch (IOException | CMSParsingException ex) {
                throw new PdfSignatureException("Cannot read the document time-stamp: " + ex.getMessage());
            }
            X509Certificate tsaCert = null;
            for (X509Certificate cert : tokenData.getX509Certificates()) {
                if (tokenData.getSignerInfos()[0].isSignerCertificate(cert)) {
                    tsaCert = cert;
                }
            }
            PAdESCertificateValidationData validationData = new PAdESCertificateValidationData(
                new CAdESCertificateValidationData(tokenData), docTimeStamp.getDocumentLTVParams());
            result.add(new TimeStampImpl(tsaCert, validationData, token.getTSTInfo().getGenTime(),
                isImprintValid(token, docTimeStamp.getSignedContent()),
                token.getTSTInfo().getHashAlgorithm().getName(), docTimeStamp));
        }
        result.sort(Comparator.comparing(TimeStamp::getSigningTime).reversed());
        return new LinkedHashSet<TimeStamp>(result);
    }

    /**
     * Replaces each time-stamp of the set by one whose TSA validation data also holds the
     * global validation data of the DSS.
     *
     * @param timeStamps the CAdES time-stamps of a signature, changed in place
     * @param ltvParams the DSS, may be <code>null</code>
     */
    public static void addDSS (Set<TimeStamp> timeStamps, PadesLTVParameters ltvParams) {
        for (TimeStamp ts : new ArrayList<TimeStamp>(timeStamps)) {
            timeStamps.remove(ts);
            timeStamps.add(new TimeStampImpl(ts.getSignatureCertificate(), new PAdESCertificateValidationData(
                (CAdESCertificateValidationData) ts.getSignatureCertificateValidationData(), ltvParams),
                ts.getSigningTime(), ts.isTimeStampValid(), ts.getSignatureAlgorithm(), ts.getTimeStamp()));
        }
    }

    /**
     * Checks the message imprint of a time-stamp token.
     *
     * @param token the token
     * @param data the data its imprint must cover
     * @return <code>true</code> if the imprint is the hash of the data, with
     *   the imprint's hash algorithm
     */
    private static boolean isImprintValid (TimeStampToken token, byte[] data) {
        TSTInfo info = token.getTSTInfo();
        try {
            MessageDigest digest = MessageDigest.getInstance(info.getHashAlgorithm().getImplementationName());
            return MessageDigest.isEqual(digest.digest(data), info.getHashedMessage());
        } catch (NoSuchAlgorithmException ex) {
            return false;
        }
    }
}
