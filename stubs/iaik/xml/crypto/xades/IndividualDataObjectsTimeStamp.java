// Stand-in for the outside class iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp: a xades:IndividualDataObjectsTimeStamp (imprint over the included references).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

/**
 * A time-stamp over the data of the references its xades:Include elements name.
 */
public class IndividualDataObjectsTimeStamp extends XAdESTimeStamp {

	IndividualDataObjectsTimeStamp(Element element, XAdESSignatureImpl signature) {
		super(element, signature);
	}
}
