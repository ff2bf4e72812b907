package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.x509.extensions.KeyUsage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to provide some tools for the configuration of the SVA
 * core.
 */
public class ConfigurationUtil {

	/*
	 * Cached key usage, created by getKeyUsage() for the configured value cachedUsage.
	 */
	private static KeyUsage cachedKeyUsage = null;
	private static String cachedUsage = null;

	/**
	 * Adds {SubStatus,Status} pairs to the given map. Null input leaves the map unchanged. Entries
	 * without exactly two comma parts, or with enum names that do not match case-sensitively, are
	 * skipped. A later pair for the same sub status overwrites an earlier one.
	 */
	public static void parseSubMainIndicationMapping(Map<SVAConstants.SubStatus, SVAConstants.Status> indToStatusMap, String indicationMappingProp) {
		if (null == indicationMappingProp) {
			return;
		}
		// format: {SUCCESS,SUCCESS};{SOME_OTHER_SUB_STATUS,SOME_OTHER_STATUS}
		String[] parts = indicationMappingProp.split(";");
		for (String part : parts) {
			// Braces are removed anywhere in the entry, so "{A,B}" and "A,B" parse alike.
			part = part.replace("{", "");
			part = part.replace("}", "");
			String[] indStatus = part.split(",");
			if (indStatus.length == 2) {
				try {
					SVAConstants.SubStatus subStatus = SVAConstants.SubStatus.valueOf(indStatus[0].trim());
					SVAConstants.Status status = SVAConstants.Status.valueOf(indStatus[1].trim());
					indToStatusMap.put(subStatus, status);
				} catch (IllegalArgumentException e) {
					// this is not a valid mapping
				}
			}
		}
	}
	
	/**
	 * Parse forbidden hash algs information, skipping invalid entries.
	 * 
	 * @param forbiddenHashAlgs property parameter (value) from SVA configuration
	 * @return Map
	 */
	public static Map<String, Date> parseForbiddenHashAlgs(String forbiddenHashAlgs) {
		Map<String, Date> forbiddenHashAlgMap = new HashMap<String, Date>();

		if (null == forbiddenHashAlgs) {
			return forbiddenHashAlgMap;
		}

		// The full pattern must be tried first: parse() accepts a matching prefix, so the
		// date-only pattern would also accept "2011-11-11 10:00" and drop the time. Both patterns
		// use the default time zone.
		DateFormat dFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DateFormat dFormat2 = new SimpleDateFormat("yyyy-MM-dd");

		// Semicolon (";") separated list of {algorithm,date} entries

		String[] partsSemicolon = forbiddenHashAlgs.split(";");
		for (String partSemicolon : partsSemicolon) {
			partSemicolon = partSemicolon.replace("{", "");
			partSemicolon = partSemicolon.replace("}", "");

			// A date-only value yields midnight of that day. An entry whose date matches neither
			// pattern is dropped, and a repeated algorithm keeps its last entry.
			String[] partsComma = partSemicolon.split(",");
			if (partsComma.length == 2) {
				try {
					Date dValue = dFormat1.parse(partsComma[1].trim());
					forbiddenHashAlgMap.put(partsComma[0].trim(), dValue);
				} catch (ParseException e) {
					// Cannot parse to enriched time/date format
					// probably just date format is specified like "2011-11-11"
					try {
						Date dValue = dFormat2.parse(partsComma[1].trim());
						forbiddenHashAlgMap.put(partsComma[0].trim(), dValue);
					} catch (ParseException e2) {
						// no valid format, do nothing
					}
				}
			}
		}
		return forbiddenHashAlgMap;
	}
 
	/**
	 * Parse minimum key length information, skipping invalid entries.
	 * 
	 * @param minKeyLength key length parameter (value) from SVA configuration
	 * @return Map
	 */
	public static Map<String, KeyLengthMetadata> parseMinKeyLength(String minKeyLength) {
		Map<String, KeyLengthMetadata> minKeyLengthMap = new HashMap<String, KeyLengthMetadata>();

		if (null == minKeyLength) {
			return minKeyLengthMap;
		}

		DateFormat dFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DateFormat dFormat2 = new SimpleDateFormat("yyyy-MM-dd");

		// Semicolon (";") separated list of {algorithm,length,date} entries

		String[] partsSemicolon = minKeyLength.split(";");
		for (String partSemicolon : partsSemicolon) {
			partSemicolon = partSemicolon.replace("{", "");
			partSemicolon = partSemicolon.replace("}", "");

			String[] partsComma = partSemicolon.split(",");
			if (partsComma.length == 3) {
				try {
					Date dValue = dFormat1.parse(partsComma[2].trim());
					KeyLengthMetadata klmd = new KeyLengthMetadata(Integer.parseInt(partsComma[1].trim()), dValue);
					minKeyLengthMap.put(partsComma[0].trim(), klmd);
				} catch (Exception e) {
					// Cannot parse to enriched time/date format
					// probably just date format is specified like "2011-11-11"
					try {
						Date dValue = dFormat2.parse(partsComma[2].trim());
						KeyLengthMetadata klmd = new KeyLengthMetadata(Integer.parseInt(partsComma[1].trim()), dValue);
						minKeyLengthMap.put(partsComma[0].trim(), klmd);
					} catch (ParseException | NumberFormatException e2) {
						// no valid format, do nothing
					}
				}
			}
		}
		return minKeyLengthMap;
	}

	/**
	 * Return the list of key usages that are allowed for the signing certificate.
	 * 
	 * If this property is <code>null</code> or empty, the assumed value is digital signature.
	 * 
	 * @return a list of allowed key usages for the signing certificate as bit array where the
	 *         use of a key usage is indicated with index[bit's position] = true. Invalid
	 *         numbers are ignored.
	 */
	public static synchronized boolean[] getKeyUsage() {
		// The policy value is read on every call; the key usage is built again when it changed.
		String usage = ConfigurationAdapter.instance().getString(
				PolicyConfiguration.KEY_USAGE);
		if (Boolean.parseBoolean(ConfigurationAdapter.instance().getString(PolicyConfiguration.ALLOW_ANY_KEY_USAGE))) {
			// every key usage is allowed
			usage = "0,1,2,3,4,5,6,7,8";
		}
		if (cachedKeyUsage == null || !String.valueOf(usage).equals(String.valueOf(cachedUsage))) {
			cachedKeyUsage = new KeyUsage();
			cachedUsage = usage;
			if (usage != null) {
				usage = usage.replace("{", "");
				usage = usage.replace("}", "");
			}
			if ((usage == null) || usage.isEmpty()) {
				// digital signature
				cachedKeyUsage.set(1);
				return cachedKeyUsage.getBooleanArray();
			}
			// Builds a bit mask from the listed positions, e.g. "{0,2}" gives 1 | 4 = 5.
			// Non-numbers and values outside 0 to 8 are ignored. If every entry is invalid, the
			// mask stays 0 and is cached without the digital signature default.
			int result = 0;
			String parts[] = usage.split(",");
			for (String strPart : parts) {
				int intPart = -1;
				try {
					intPart = Integer.parseInt(strPart.trim());
					if (intPart >= 0 && intPart <= 8) {
						result |= 1 << intPart;
					}
				} catch (NumberFormatException ex) {
					// can't to do anything more here
				}
			}
			cachedKeyUsage.set(result);
		}
		return cachedKeyUsage.getBooleanArray();
	}
}
