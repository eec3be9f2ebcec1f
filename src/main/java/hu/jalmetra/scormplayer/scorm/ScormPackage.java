package hu.jalmetra.scormplayer.scorm;

import hu.jalmetra.scormplayer.scorm.xml.ScormParser;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the data of an imsmanifest
 */
public class ScormPackage {

	public static final String TAG = "ScormPackage";
	
	private ArrayList<Organization> orgs = null;
	private String defaultOrg = null;
	private String version = "";

	/**
	 * Default constructor
	 */
	public ScormPackage() {
		orgs = new ArrayList<Organization>();
	}
	
	/**
	 * Constructor with properties
	 * @param orgs Orgnanizations of scorm package
	 * @param defaultOrg Default organization of scorm package
	 * @param version Version of scorm package
	 */
	public ScormPackage(ArrayList<Organization> orgs, String defaultOrg, String version) {
		this.orgs = orgs;
		this.defaultOrg = defaultOrg;
		this.version = version;
	}
	
	/**
	 * Static loader method, that reads an directory with an imsmanifest xml inside
	 * @param dirPath The path of the directory
	 * @return The scorm package in result
	 */
	public static ScormPackage load(String dirPath) {
		return dirPath == null ? new ScormPackage() : new ScormParser().load(dirPath);
	}
	
	/**
	 * Gets the organizations of scorm package
	 * @return Organizations of scorm package
	 */
	public List<Organization> getOrgList() {
		return orgs;
	}	

}
