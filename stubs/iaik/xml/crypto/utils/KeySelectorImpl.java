// Stand-in for the outside class iaik.xml.crypto.utils.KeySelectorImpl: picks the verification key from the KeyInfo with the JDK's XML signature API.
package iaik.xml.crypto.utils;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the public key of the first X.509 certificate in the KeyInfo, else the first KeyValue.
 */
public class KeySelectorImpl extends KeySelector {

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
			throws KeySelectorException {
		PublicKey fromKeyValue = null;
		if (keyInfo != null) {
			for (Object o : keyInfo.getContent()) {
				if (o instanceof X509Data) {
					for (Object c : ((X509Data) o).getContent()) {
						if (c instanceof X509Certificate) {
							return result(((X509Certificate) c).getPublicKey());
						}
					}
				} else if (o instanceof KeyValue && fromKeyValue == null) {
					try {
						fromKeyValue = ((KeyValue) o).getPublicKey();
					} catch (java.security.KeyException e) {
						// unusable key value: look further
					}
				}
			}
		}
		if (fromKeyValue == null) {
			throw new KeySelectorException("no key found in KeyInfo");
		}
		return result(fromKeyValue);
	}

	private static KeySelectorResult result(final PublicKey key) {
		return new KeySelectorResult() {
			@Override
			public Key getKey() {
				return key;
			}
		};
	}
}
