package iaik.esi.sva;

/**
 * A file attached to a validation report, e.g. a certificate.
 */
public class FileContainer {

	private final String fileName;
	private final byte[] content;
	private final String mimeType;

	public FileContainer(String fileName, byte[] content, String mimeType) {
		this.fileName = fileName;
		this.content = content;
		this.mimeType = mimeType;
	}

	@Override
	public String toString() {
		return fileName + " (" + mimeType + ")";
	}
}
