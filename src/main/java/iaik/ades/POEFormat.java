package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

/**
 * One proof of existence: its time, the algorithm of the time-stamp, its kind and the TSA
 * certificate with its chain and revocation data.
 */
public interface POEFormat {

	Date getTime();

	String getAlgorithm();

	POEType getPOEType();

	X509Certificate getCertificate();

	Set<X509Certificate> getChain();

	RevocationData getRevocationData();
}
