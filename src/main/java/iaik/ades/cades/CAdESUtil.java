package iaik.ades.cades;

import iaik.ades.TimeStamp;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.ContentTimeStamp;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampToken;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Finds the time-stamps of a CAdES signature and wraps each in a {@link CAdESTStamp} with the
 * result of its message imprint check.
 * <ul>
 * <li>signature time-stamps (unsigned attribute 1.2.840.113549.1.9.16.2.14): the imprint covers
 * the octets of the SignerInfo's signature value;</li>
 * <li>content time-stamps (signed attribute 1.2.840.113549.1.9.16.2.20): the imprint covers the
 * signed content;</li>
 * <li>archive time-stamps v3 (unsigned attribute 0.4.0.1733.2.4): the imprint covers the
 * eContentType, the hash of the content, the SignerInfo without its unsigned attributes and the
 * ATSHashIndex (0.4.0.1733.2.5) of the archive token, each of whose hashes must match an element
 * still present.</li>
 * </ul>
 * Attribute values that hold no time-stamp token are skipped.
 */
public final class CAdESUtil {

	/**
	 * id-aa-signatureTimeStampToken
	 */
	private static final ObjectID SIGNATURE_TIME_STAMP = new ObjectID("1.2.840.113549.1.9.16.2.14");

	/**
	 * id-aa-ets-contentTimestamp
	 */
	private static final ObjectID CONTENT_TIME_STAMP = new ObjectID("1.2.840.113549.1.9.16.2.20");

	/**
	 * id-aa-ets-archiveTimestampV3
	 */
	private static final ObjectID ARCHIVE_TIME_STAMP_V3 = new ObjectID("0.4.0.1733.2.4");

	/**
	 * id-aa-ATSHashIndex
	 */
	private static final ObjectID ATS_HASH_INDEX = new ObjectID("0.4.0.1733.2.5");

	private CAdESUtil() {
	}

	/**
	 * @param info the signer info
	 * @return its signature time-stamps, never null
	 * @throws CodingException if a token's SignedData cannot be read
	 */
	public static Set<TimeStamp> getSignatureTimeStamps(SignerInfo info) throws CodingException {
		Set<TimeStamp> result = new HashSet<TimeStamp>();
		for (ASN1Encodable value : values(info.getUnsignedAttributes(), SIGNATURE_TIME_STAMP)) {
			try {
				SignatureTimeStamp ts = new SignatureTimeStamp(value);
				result.add(wrapTimeStamp(ts.getTimeStampToken(), info.getSignatureValue(), ts, info.getSignedDataStream()));
			} catch (CmsCadesException e) {
				// no time-stamp token: skipped
			}
		}
		return result;
	}

	/**
	 * @param info the signer info
	 * @return its content time-stamps, never null; their imprints are checked against the content
	 *         of the signer info's SignedData (invalid while a detached content is missing)
	 * @throws CodingException if a token's SignedData cannot be read
	 */
	public static Set<TimeStamp> getContentTimeStamps(SignerInfo info) throws CodingException {
		Set<TimeStamp> result = new HashSet<TimeStamp>();
		Attribute attribute = info.getSignedAttribute(CONTENT_TIME_STAMP);
		if (attribute == null) {
			return result;
		}
		byte[] content = readContent(info.getSignedDataStream());
		for (ASN1Encodable value : attribute.getValue()) {
			try {
				ContentTimeStamp ts = new ContentTimeStamp(value);
				result.add(wrapTimeStamp(ts.getTimeStampToken(), content, ts, info.getSignedDataStream()));
			} catch (CmsCadesException e) {
				// no time-stamp token: skipped
			}
		}
		return result;
	}

	/**
	 * @param data the SignedData
	 * @param info its signer info
	 * @return the archive time-stamps v3 of the signer info, never null
	 * @throws CodingException if a token's SignedData cannot be read
	 */
	public static Set<TimeStamp> getArchiveTimeStamps(SignedDataStream data, SignerInfo info) throws CodingException {
		Set<TimeStamp> result = new HashSet<TimeStamp>();
		for (ASN1Encodable value : values(info.getUnsignedAttributes(), ARCHIVE_TIME_STAMP_V3)) {
			try {
				ArchiveTimeStampv3 ts = new ArchiveTimeStampv3(value);
				TimeStampToken token = ts.getTimeStampToken();
				result.add(wrap(token, isArchiveImprintValid(data, info, token), ts, data));
			} catch (CmsCadesException e) {
				// no time-stamp token: skipped
			}
		}
		return result;
	}

	/**
	 * Wraps a time-stamp token whose message imprint covers the given data.
	 *
	 * @param token the token
	 * @param imprintedData the data the imprint must match; null gives an invalid imprint
	 * @param timeStamp the time-stamp object the token came from (e.g. a SignatureTimeStamp)
	 * @param holder the SignedData that holds the time-stamp
	 * @return the wrapped time-stamp
	 * @throws CodingException if the token's SignedData cannot be read
	 */
	public static CAdESTStamp wrapTimeStamp(TimeStampToken token, byte[] imprintedData, Object timeStamp,
			SignedDataStream holder) throws CodingException {
		return wrap(token, imprintedData != null && isImprintValid(token, imprintedData), timeStamp, holder);
	}

	/**
	 * @param token a time-stamp token
	 * @param data the data
	 * @return true if the token's message imprint is the hash of the data
	 */
	private static boolean isImprintValid(TimeStampToken token, byte[] data) {
		TSTInfo info = token.getTSTInfo();
		try {
			return MessageDigest.isEqual(digest(info, data), info.getHashedMessage());
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	/**
	 * Checks the message imprint of an archive time-stamp v3: the hash, with the imprint's
	 * algorithm, of the DER of eContentType, the hash of the content, the DER of each SignerInfo
	 * field but the unsigned attributes, and the DER of the token's ATSHashIndex, each of whose
	 * hashes must match a certificate, revocation value or unsigned attribute still present.
	 *
	 * @param data the SignedData
	 * @param info the signer info the archive time-stamp belongs to
	 * @param token the archive time-stamp token
	 * @return true if the imprint matches
	 */
	private static boolean isArchiveImprintValid(SignedDataStream data, SignerInfo info, TimeStampToken token) {
		try {
			byte[] content = readContent(data);
			ASN1Sequence index = atsHashIndex(token);
			if (content == null || index == null) {
				return false;
			}
			SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(data.getEncoded()).getContent());
			ASN1Sequence signerInfo = ASN1Sequence.getInstance(info.getEncoded());
			ASN1Set unsignedAttrs = null;
			ByteArrayOutputStream signerFields = new ByteArrayOutputStream();
			for (ASN1Encodable field : signerInfo) {
				if (field instanceof ASN1TaggedObject && ((ASN1TaggedObject) field).getTagNo() == 1) {
					unsignedAttrs = ASN1Set.getInstance((ASN1TaggedObject) field, false);
				} else {
					signerFields.write(field.toASN1Primitive().getEncoded(ASN1Encoding.DER));
				}
			}
			// ATSHashIndex: hashIndAlgorithm (DEFAULT sha256), certificates, crls, unsigned attributes
			int n = index.size();
			AlgorithmIdentifier indexAlg = n == 4 ? AlgorithmIdentifier.getInstance(index.getObjectAt(0))
					: new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
			MessageDigest indexDigest = MessageDigest.getInstance(new AlgorithmID(indexAlg).getImplementationName());
			if (!covers(indexDigest, signedData.getCertificates(), ASN1Sequence.getInstance(index.getObjectAt(n - 3)))
					|| !covers(indexDigest, signedData.getCRLs(), ASN1Sequence.getInstance(index.getObjectAt(n - 2)))
					|| !covers(indexDigest, unsignedAttrs, ASN1Sequence.getInstance(index.getObjectAt(n - 1)))) {
				return false;
			}
			TSTInfo tstInfo = token.getTSTInfo();
			ByteArrayOutputStream imprinted = new ByteArrayOutputStream();
			imprinted.write(signedData.getEncapContentInfo().getContentType().getEncoded(ASN1Encoding.DER));
			imprinted.write(digest(tstInfo, content));
			signerFields.writeTo(imprinted);
			imprinted.write(index.getEncoded(ASN1Encoding.DER));
			return MessageDigest.isEqual(digest(tstInfo, imprinted.toByteArray()), tstInfo.getHashedMessage());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return true if each hash of the index is the hash of an element of the set
	 */
	private static boolean covers(MessageDigest digest, ASN1Set elements, ASN1Sequence hashes) throws IOException {
		Set<ByteBuffer> present = new HashSet<ByteBuffer>();
		if (elements != null) {
			for (ASN1Encodable element : elements) {
				present.add(ByteBuffer.wrap(digest.digest(element.toASN1Primitive().getEncoded(ASN1Encoding.DER))));
			}
		}
		for (ASN1Encodable hash : hashes) {
			if (!present.contains(ByteBuffer.wrap(ASN1OctetString.getInstance(hash).getOctets()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the ATSHashIndex in the unsigned attributes of the token's signer info, or null
	 */
	private static ASN1Sequence atsHashIndex(TimeStampToken token) throws CodingException {
		for (ASN1Encodable value : values(parse(token).getSignerInfos()[0].getUnsignedAttributes(), ATS_HASH_INDEX)) {
			return ASN1Sequence.getInstance(value);
		}
		return null;
	}

	/**
	 * Wraps a token with the TSA certificate (the token's certificate that its signer identifier
	 * names), the certificates and revocation data of the token and of the SignedData holding it,
	 * its genTime and imprint algorithm.
	 */
	private static CAdESTStamp wrap(TimeStampToken token, boolean imprintValid, Object timeStamp, SignedDataStream holder)
			throws CodingException {
		SignedDataStream tokenData = parse(token);
		X509Certificate tsaCert = null;
		for (X509Certificate cert : tokenData.getX509Certificates()) {
			if (tokenData.getSignerInfos()[0].isSignerCertificate(cert)) {
				tsaCert = cert;
			}
		}
		TSTInfo info = token.getTSTInfo();
		return new CAdESTStamp(tsaCert, new CAdESCertificateValidationData(tokenData, holder), info.getGenTime(),
				imprintValid, info.getHashAlgorithm().getName(), timeStamp);
	}

	/**
	 * @return the token's SignedData
	 */
	private static SignedDataStream parse(TimeStampToken token) throws CodingException {
		try {
			return new SignedDataStream(new ByteArrayInputStream(token.getEncoded()));
		} catch (CMSParsingException | IOException e) {
			throw new CodingException("cannot read the time-stamp token: " + e.getMessage());
		}
	}

	/**
	 * @return the hash of the data with the imprint algorithm of the token
	 */
	private static byte[] digest(TSTInfo info, byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(info.getHashAlgorithm().getImplementationName()).digest(data);
	}

	/**
	 * @return the signed content, or null if it is missing
	 */
	private static byte[] readContent(SignedDataStream data) throws CodingException {
		InputStream in = data.getInputStream();
		try {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new CodingException("cannot read the content: " + e.getMessage());
		}
	}

	/**
	 * @return the values of all attributes of the given type
	 */
	private static List<ASN1Encodable> values(Attribute[] attributes, ObjectID type) {
		List<ASN1Encodable> result = new ArrayList<ASN1Encodable>();
		for (Attribute attribute : attributes) {
			if (attribute.getType().equals(type)) {
				for (ASN1Encodable value : attribute.getValue()) {
					result.add(value);
				}
			}
		}
		return result;
	}
}
