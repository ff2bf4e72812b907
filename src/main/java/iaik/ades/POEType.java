package iaik.ades;

/**
 * Kind of a proof of existence: from an archive time-stamp or a document time-stamp.
 */
public enum POEType {
	ARCHIVE, DOC
}
