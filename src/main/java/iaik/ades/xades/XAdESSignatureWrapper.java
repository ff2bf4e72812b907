/*
 * Wraps one XML signature with XAdES qualifying properties for the AdES validation steps: parse or
 * take an unmarshalled signature, extract signer certificate, algorithm, signing time and time
 * stamps once, then answer each validation call from that cached state. Every constructor builds
 * the shared XMLSignatureContext (document, signature, validate context), which the verification
 * methods read back, so the context must be set before any check runs. Consistency checks compare
 * the signer certificate against the SigningCertificate digests and issuer/serial entries.
 * Cryptographic checks validate the signature, its references and optionally Manifest references.
 * Time stamp checks reuse the same validate context.
 */
package iaik.ades.xades;

import iaik.ades.AdESForm;
import iaik.ades.AdESSignature;
import iaik.ades.AdESSignatureType;
import iaik.ades.BaseLineProfile;
import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.ades.util.URIUtil;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignatureUnmarshallingException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.util.URI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XAdESSignatureWrapper implements AdESSignature{

	// Reference to an URIDereferencer
	private URIDereferencer uriDereferencer = null;
	protected XMLSignatureContext xmlsignaturecontext = null;
	private XAdESCertificateValidationData certificateValidationData = null;
	private XAdESTStamps timeStamps = null;
	private X509Certificate signerCertificate = null;
	private String signatureAlgorithm = null;
	private Date signingTime = null;
	/**
	 * Only the four-argument constructor can turn this on; it makes both cryptographic
	 * verification and the hash algorithm check also cover references inside Manifest elements.
	 */
	private boolean checkManifests = false;
	
	public XAdESSignatureWrapper(InputStream xmlcontent, URIDereferencer uriDereferencer) throws FileNotFoundException, SignatureUnmarshallingException{
		// The configured schema file is handed to the parser as schema source below, so parsing
		// validates the document against it.
		File f = new File(ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.XML_SCHEMA_LOCATION));
		
		System.out.println("schema file: "+f.getPath());
		
		if (f == null || !f.exists()) {
			throw new FileNotFoundException("XML schema file not found");
		}
   
		NodeList nl = null;
		BufferedInputStream is; 
		Document doc; 
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setExpandEntityReferences(false);
		
		dbf.setValidating(true);
		dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
	    dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", f);
	    dbf.setAttribute("http://apache.org/xml/features/validation/schema/normalized-value", Boolean.FALSE);
		
		// Any parse failure, including schema validation errors reported as exceptions, becomes a
		// SignatureUnmarshallingException without the original message.
		try{
			// do not resolve external entities declared in the signature document
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            is = new BufferedInputStream(xmlcontent);
            doc = dbf.newDocumentBuilder().parse(is);
        }
        catch (Exception e){
        	throw new SignatureUnmarshallingException(); 
        }
        
        // Only the first ds:Signature element in the document is used; further signatures are
        // ignored.
        nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
        if (nl.getLength() == 0) {
            throw new SignatureUnmarshallingException("Cannot find Signature element inX509Certificate the supplied file.");
        }
        
        XSecProvider xsp = new XSecProvider();
        Security.addProvider(xsp);
        Provider xmldsig = Security.getProvider("XMLDSig");
        
        // addProvider appends at the end of the preference list, so removing and re-adding an
        // existing provider named XMLDSig moves it behind the providers installed before it.
        if (xmldsig != null) {
        	Security.removeProvider(xmldsig.getName());
        	Security.addProvider(xmldsig);
        }
	    
		// The factory is bound to the XSecProvider instance directly, so unmarshalling does not
		// depend on the global provider order.
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM", xsp);
		DOMValidateContext valContext = new DOMValidateContext(new KeySelectorImpl(), nl.item(0));
		
		if (uriDereferencer != null) {
			valContext.setURIDereferencer(uriDereferencer);
			this.uriDereferencer = uriDereferencer;
		}
		// Standard JSR 105 property that keeps dereferenced reference data after validation so it
		// can be inspected later.
		valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		
		try {
			// Relative references are resolved against the configured base path; if that path
			// cannot be turned into a URI the errors are ignored and no base URI is set.
			valContext.setBaseURI(URIUtil.file2AbsoluteURI(new File(ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.BASE_PATH))).toString());
		} catch (URI.MalformedURIException e) {
		} catch (URIException e) {
		} catch (URISyntaxException e) {
		}

        XAdESSignature xadessignature;
		try {
			// The cast assumes the XSecProvider factory yields XAdESSignature instances.
			xadessignature = (XAdESSignature) factory.unmarshalXMLSignature(valContext);
		} catch (MarshalException e) {
			throw new SignatureUnmarshallingException(e.getMessage());
		}
        xmlsignaturecontext = new XMLSignatureContext(doc, xadessignature, valContext);
        
        certificateValidationData = new XAdESCertificateValidationData(xadessignature);
        
        signerCertificate = XAdESUtil.loadCertFromKeyInfo(xadessignature.getKeyInfo());
        
        signatureAlgorithm = xadessignature.getSignedInfo().getSignatureMethod().getAlgorithm();
        
        this.timeStamps = new XAdESTStamps(xadessignature);
		try{
			// Any missing element in the property chain throws a NullPointerException, which is
			// mapped to a null signing time; the coherence check later depends on that null.
			this.signingTime = xadessignature.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningTime().getDate(); 
		} catch(NullPointerException e){
			signingTime = null;
		}
    }
	
	/**
	 * Builds the same derived state as the stream constructor from an already unmarshalled
	 * signature; the caller supplies the context, so no dereferencer or base URI is set here.
	 */
	public XAdESSignatureWrapper(XAdESSignature xadessignature, DOMValidateContext valContext, Document doc){
			
		this.xmlsignaturecontext = new XMLSignatureContext(doc, xadessignature, valContext);
        
        this.certificateValidationData = new XAdESCertificateValidationData(xadessignature);
        
        this.signerCertificate = XAdESUtil.loadCertFromKeyInfo(xadessignature.getKeyInfo());
        
        this.signatureAlgorithm = xadessignature.getSignedInfo().getSignatureMethod().getAlgorithm();
        
        this.timeStamps = new XAdESTStamps(xadessignature);
        try{
			this.signingTime = xadessignature.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningTime().getDate(); 
		} catch(NullPointerException e){
			this.signingTime = null;
		}
	}
	
	public XAdESSignatureWrapper(XAdESSignature xadessignature, DOMValidateContext valContext, Document doc, boolean checkManifests){
		this(xadessignature, valContext, doc);
		this.checkManifests = checkManifests;
	}


	@Override
	public void doSignatureConsistencyValidation() throws NoCertDigestIncludedException, NoSignerCertFoundException, DigestVerificationFailedException, IssuerSerialNotMatchingException, NoIssuerSerialFoundException {
		// Digest check runs first, so a digest failure is reported before any issuer/serial
		// mismatch.
		this.verifyCertificateDigests();
		this.verifyIssuerSerial();		
	}


	@SuppressWarnings("unchecked")
	@Override
	public void doCryptographicVerification() throws NoSignedObjectFoundException, ObjectIntegrityCheckFailedException, SignatureNotVerifiedException {
		
		XAdESSignature xadesSig = this.xmlsignaturecontext.getXAdESSignature();
		try{
			// Full validation covers the signature value and all SignedInfo references; on failure
			// the signature value is checked alone so the exception tells a bad signature apart
			// from altered signed data.
			if (!xadesSig.validate(this.xmlsignaturecontext.getValContext())) {
				// validate the signature value
				if (!xadesSig.getSignatureValue().validate(this.xmlsignaturecontext.getValContext())) {
					throw new SignatureNotVerifiedException("Signature does not verify");
				} else {
					throw new ObjectIntegrityCheckFailedException("Integrity check of signed data objects failed.");
				}									
			}
			// Manifest references are not part of core validation, so each one is validated
			// explicitly; the first failing reference aborts with SignatureNotVerifiedException.
			if (this.checkManifests) {
				List<XMLObject> objects = xadesSig.getObjects();
				if (objects != null && !objects.isEmpty()) {
					Iterator<XMLObject> it = objects.iterator();
					while (it.hasNext()) {
						XMLObject obj = it.next();
						List<XMLStructure> content = obj.getContent();
						for (XMLStructure stru : content) {
							if (stru instanceof Manifest) {
								Manifest manifest = (Manifest) stru;
								List<Reference> references = manifest.getReferences(); 
								for (Reference ref : references) {
									if (!ref.validate(this.xmlsignaturecontext.getValContext())) {
										throw new SignatureNotVerifiedException("Manifest does not verify");
									}
								}
							}
						}
					}
				}
			}

		}catch(XMLSignatureException e){
			// An unresolvable reference surfaces as an XMLSignatureException caused by
			// URIReferenceException and is reported as a missing signed object; every other cause
			// counts as a failed signature.
			if(e.getCause() instanceof URIReferenceException){
				throw new NoSignedObjectFoundException("Could not find one or more signed objects");
			} else {							
				throw new SignatureNotVerifiedException("Signature does not verify");
			}
		} 	
	}

	@Override
	public boolean doTimeStampHashValidation(TimeStamp ts) {
		DOMValidateContext context = this.xmlsignaturecontext.getValContext();
		XAdESTimeStamp timestamp = (XAdESTimeStamp)ts.getTimeStamp();
		boolean result = false;
		try {
			// Recomputes the time stamp's message imprint over its covered data using the shared
			// validate context; any exception yields false.
			result = timestamp.validate(context);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean doTimeStampSignatureValidation(TimeStamp ts) {
		X509Certificate signerCert = ts.getSignatureCertificate();
		XAdESTimeStamp timestamp = (XAdESTimeStamp)ts.getTimeStamp();
		boolean result = false;
		
		try {
			// Verifies the time stamp token's signature with the certificate recorded on the
			// TimeStamp; any exception yields false.
			result = timestamp.getTimeStampToken().validateSignature(signerCert);
		} catch (Exception e) {
		}

		return result;
		
	}

	@Override
	public boolean doTimeStampCoherenceValidation(TimeStamp ts) {
		
		
		// Tolerance is configured in seconds and converted to milliseconds, e.g. 5 becomes 5000.
		int maxDelay = ConfigurationAdapter.instance().getInt(PolicyConfiguration.TST_COHERENCE_TOLERANCE) * 1000;
		try {
			// Fails if the signature's claimed signing time lies more than the tolerance after the
			// time stamp, e.g. signing time 7000 ms after the stamp with tolerance 5000 gives
			// false; a null signing time skips this check.
			if (this.signingTime.getTime() - ts.getSigningTime().getTime() > maxDelay){
				return false;
			}
		}catch(NullPointerException e){
		}
		
		
		try {
			Set<TimeStamp> allDataObjTSt = this.timeStamps.getAllDataObjectsTimeStamps();
			for (TimeStamp adotst: allDataObjTSt) {
				// Each all-data-objects time stamp may be later than the checked stamp by at most
				// the tolerance.
				if (((AllDataObjectsTimeStamp)adotst.getTimeStamp()).getTimeStampToken().getTime().getTime() - ts.getSigningTime().getTime() > maxDelay){
					return false;
				}
			}
		}catch(NullPointerException e){
		}
		
		try {
			Set<TimeStamp> indivDataObjTSt = this.timeStamps.getIndividualDataObjectsTimeStamps();
			for (TimeStamp iadotst: indivDataObjTSt) {
				// Individual data object time stamps get no tolerance: each must be strictly
				// before the checked stamp's time, so an equal time fails.
				if (!((IndividualDataObjectsTimeStamp)iadotst.getTimeStamp()).getTimeStampToken().getTime().before(ts.getSigningTime())) {
					return false;
				}
			}
		}catch(NullPointerException e){
		}
		// Reached when no check failed; a NullPointerException in any block skips only the rest of
		// that block.
		return true;
		
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public boolean doHashingAlgorithmConstraintCheck(String deprecatedAlgs) {	
		
		List<Reference> refs = getXMLSigcontext().getXAdESSignature().getSignedInfo().getReferences();
		Iterator<Reference> itr = refs.iterator();
		Reference ref;
		while (itr.hasNext()) {
			ref = itr.next();
			// Matching is a substring test on the lowercased algorithm URI, so deprecatedAlgs must
			// itself be lowercase to match, e.g. "sha1" matches the URI ending in "#sha1".
			if (ref.getDigestMethod().getAlgorithm().toLowerCase().contains(deprecatedAlgs)){
				return false;
			}
			// The Manifest scan sits inside the SignedInfo reference loop, so it repeats for each
			// reference and runs only when at least one SignedInfo reference exists.
			if (this.checkManifests) {
				List<XMLObject> objects = this.xmlsignaturecontext.getXAdESSignature().getObjects();
				if (objects != null && !objects.isEmpty()) {
					Iterator<XMLObject> it = objects.iterator();
					while (it.hasNext()) {
						XMLObject obj = it.next();
						List<XMLStructure> content = obj.getContent();
						for (XMLStructure stru : content) {
							if (stru instanceof Manifest) {
								Manifest manifest = (Manifest) stru;
								List<Reference> references = manifest.getReferences(); 
								for (Reference r : references) {
									if (r.getDigestMethod().getAlgorithm().toLowerCase().contains(deprecatedAlgs)){
										return false;
									}
								}
							}
						}
					}
				}
			}
				
		}
		return true;
	}

	@Override
	public X509Certificate getSignerCertificate() {
		return this.signerCertificate;
	}

	@Override
	public CertificateValidationData getCertificateValidationData() {
		return this.certificateValidationData;
	}

	@Override
	public Date getSigningTime() {
		return this.signingTime;
	}

	@Override
	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}

	@Override
	public AdESSignatureType getType() {
		return AdESSignatureType.XAdES;
	}

	@Override
	public AdESForm getForm() {
		// No form or baseline profile is determined for XAdES here; callers receive null.
		return null;
	}

	@Override
	public BaseLineProfile getBaseLineProfile() {
		return null;
	}

	@Override
	public TimeStamps getTimeStamps() {
		return this.timeStamps;
	}

	@Override
	public Set<TimeStamp> getContentTimeStamp() {
		// Builds a new set so that adding the individual stamps does not modify the set held by
		// the time stamp container.
		Set<TimeStamp> resultSet = new HashSet<TimeStamp>(this.timeStamps.getAllDataObjectsTimeStamps());
		resultSet.addAll(this.timeStamps.getIndividualDataObjectsTimeStamps());
		return resultSet;
	}

	@Override
	public Object getSignature() {
		return this.xmlsignaturecontext.getXAdESSignature();
	}
	
	public void setURIDereferencer(URIDereferencer uriDereferencer) {
		this.uriDereferencer = uriDereferencer;
	}
	
	public URIDereferencer getURIDereferencer() {
		return this.uriDereferencer;
	}
	
	public void setXMLSigContext(XMLSignatureContext xsc) {
		this.xmlsignaturecontext = xsc;
	}

	public XMLSignatureContext getXMLSigcontext() {
		return this.xmlsignaturecontext;
	}
	
	/**
	 * Succeeds when the hash of the encoded signer certificate equals the digest in any CertID of
	 * the SigningCertificate property; otherwise throws.
	 */
	private void verifyCertificateDigests() throws DigestVerificationFailedException, NoCertDigestIncludedException, NoSignerCertFoundException {
		X509Certificate signerCert = this.signerCertificate;
		
		XAdESSignature xadesSig = this.xmlsignaturecontext.getXAdESSignature();
		
		boolean result = false;
		SigningCertificate sigCert = null;
		
		try {
			MessageDigest md;
			DigestAlgAndValue digestAlgAndValue = null;
			byte[] hashSignerCert;
	    
			if (signerCert == null){
				throw new NoSignerCertFoundException("No signer certificate found");
			}else {
		
				try{
					// A null pointer anywhere in the qualifying property chain means there is no
					// SigningCertificate property to check.
					sigCert = xadesSig.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
				} catch (NullPointerException e){
					throw new NoCertDigestIncludedException("Signature does not contain certificate digests.");
				}
				
				if (sigCert == null) {
					throw new NoCertDigestIncludedException("Signature does not contain certificate digests.");
				}
				List<?> certids = sigCert.getCertIDs();
				CertID certid = null;
				
				int i=0;
				
				// Stops at the first CertID whose digest matches; an empty CertID list leaves
				// result false and ends in DigestVerificationFailedException.
				while (!result && i < certids.size()) {
					certid = (CertID) certids.get(i);
					digestAlgAndValue = certid.getCertDigest();	
					md = MessageDigest.getInstance(digestAlgAndValue.getDigestMethod().getAlgorithm().split("#")[1], "IAIK");
					hashSignerCert = md.digest(signerCert.getEncoded());
					result = Arrays.equals(digestAlgAndValue.getDigestValue(), hashSignerCert);
					i++;
				}
			}
		}catch (NoSuchAlgorithmException e) {
		} catch (NoSuchProviderException e) {
		} catch (CertificateEncodingException e) {
		} 
		
		if (!result){
			throw new DigestVerificationFailedException("Certificate digest could not be verified.");
		}	
	}
	
	/**
	 * Passes when at least one issuer/serial entry exists and all present entries match; a
	 * mismatch in either helper throws at once, and KeyInfo is checked before SigningCertificate.
	 */
	private void verifyIssuerSerial() throws IssuerSerialNotMatchingException, NoIssuerSerialFoundException {
		
		X509Certificate signerCert = this.signerCertificate;
		
		XAdESSignature xadesSig = this.xmlsignaturecontext.getXAdESSignature();
		boolean found1 = false; 
		boolean found2 = false;
		
		found1 = verifyKeyInfoIssuerSerial(xadesSig, signerCert);
		found2 = verifySigningCertIssuerSerial(xadesSig, signerCert);
		
		if (!found1 && !found2) {
			throw new NoIssuerSerialFoundException("No IssuerSerial field present in the signature");
		}

	}

	private boolean verifyKeyInfoIssuerSerial(XAdESSignature xadesSig, X509Certificate signerCert) throws IssuerSerialNotMatchingException {
		
		List<?> content = xadesSig.getKeyInfo().getContent();
		
		Iterator<?> contentiterator = content.iterator();
		Object o1;
		boolean found1 = false;
		
		X509Data x509Data;
		X509IssuerSerial is;
		
		while (contentiterator.hasNext()) {
			o1 = contentiterator.next();
			if (o1 instanceof X509Data) {
				x509Data = (X509Data) o1;
				Iterator<?> i = x509Data.getContent().iterator();
				while (i.hasNext()) {
					Object o2 = i.next();
					if (o2 instanceof X509IssuerSerial) {
						found1 = true;
						is = (X509IssuerSerial) o2;
						// Issuer names are compared as strings against getIssuerDN().toString(),
						// so differing but equivalent DN spellings do not match; serial numbers
						// are compared numerically.
						if (!(is.getIssuerName().toString().equals(signerCert.getIssuerDN().toString()) && is.getSerialNumber().compareTo(signerCert.getSerialNumber()) == 0)) {
							throw new IssuerSerialNotMatchingException("IssuerSerial field does not match with signer Issuer and serial number of the certificate.");
						} 
					}
				}
			}
		}
		
		return found1;
	}
	
	@SuppressWarnings("unchecked")
	private boolean verifySigningCertIssuerSerial(XAdESSignature xadesSig, X509Certificate signerCert) throws IssuerSerialNotMatchingException{
		
		boolean found2 = false;
		SigningCertificate sigCert = null;
		
		try{
			sigCert = xadesSig.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
		} catch (NullPointerException e){
			// No SigningCertificate property means no issuer/serial here; the caller then relies
			// on KeyInfo alone.
			return false;
		}
		List<CertID> certids = sigCert.getCertIDs();		
		Iterator<CertID> iterator = certids.iterator();
		
		while (iterator.hasNext()) {
			// Every CertID is expected to carry an IssuerSerial, and each one must match the
			// signer certificate.
			found2 = true;
			CertID certid = iterator.next();
	
			X509IssuerSerial is = certid.getIssuerSerial();

			if (!(is.getIssuerName().toString().equals(signerCert.getIssuerDN().toString()) && is.getSerialNumber().compareTo(signerCert.getSerialNumber()) == 0)) {
				throw new IssuerSerialNotMatchingException("IssuerSerial field does not match with signer Issuer and serial number of the certificate.");
			}

		}
		
		return found2;
	}
	
	
}
