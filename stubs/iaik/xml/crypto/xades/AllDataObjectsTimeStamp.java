// Stand-in for the outside class iaik.xml.crypto.xades.AllDataObjectsTimeStamp: a xades:AllDataObjectsTimeStamp (imprint over all signed data objects).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

/**
 * A time-stamp over the data of every reference except the one to the SignedProperties.
 */
public class AllDataObjectsTimeStamp extends XAdESTimeStamp {

	AllDataObjectsTimeStamp(Element element, XAdESSignatureImpl signature) {
		super(element, signature);
	}
}
