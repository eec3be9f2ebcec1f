package hu.jalmetra.scormplayer.util;

/**
 * Container fo basic file properties.
 * 
 *
 */
public class BasicFileInfo {

	/**
	 * File name.
	 */
	private String fileName;
	
	/**
	 * Indicates whether this is a file or a folder.
	 */
	private boolean isDirectory;
	
	/**
	 * Absolute path.
	 */
	private String absolutePath;
	
	/**
	 * Cstr.
	 * 
	 * @param fileName
	 * @param isDirectory
	 * @param absolutePath
	 */
	public BasicFileInfo(String fileName, boolean isDirectory, String absolutePath) {
		// Values are stored exactly as given and never change afterwards, since the class has no
		// setters; nothing here checks them for null.
		this.fileName = fileName;
		this.isDirectory = isDirectory;
		this.absolutePath = absolutePath;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}
	
}
