/*
 * Reads imsmanifest.xml from a package directory with a namespace-aware SAX parser and builds a
 * ScormPackage of organizations, each holding a tree of items. load registers this handler and
 * parses the file. startElement and endElement keep one stack of open organizations and one of
 * open items, so closing an item attaches it to its parent item or, at the top, to the open
 * organization. loc tells characters which title or version text to store. Resource elements then
 * give hrefs to items already filed under a closed organization.
 */
package hu.jalmetra.scormplayer.scorm.xml;

import android.util.Log;

import hu.jalmetra.scormplayer.scorm.Item;
import hu.jalmetra.scormplayer.scorm.Organization;
import hu.jalmetra.scormplayer.scorm.Scorm;
import hu.jalmetra.scormplayer.scorm.ScormPackage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser class, parses the imsmanifest xml and loads it in a ScormPackage
 */
public class ScormParser extends DefaultHandler {

	public static final String TAG = "ScormParser";
	
	private ArrayList<Organization> orgs = null;
	private String defaultOrg = null;
	private String version = "";
	private Organization tempOrganization = null;
	private Item tempItem = null;
	private Location loc = Location.NONE;
	private Stack<Organization> orgStack = new Stack<Organization>();
	private Stack<Item> itemStack = new Stack<Item>();
			
	/**
	 * Loads in the imsmanifest elements
	 * @param dirPath Path of the directory
	 * @return The scorm package in result
	 */
	public ScormPackage load(String dirPath) {
		// generate a SAXParser
		SAXParserFactory factory;
		SAXParser parser;
		XMLReader xmlReader;
		ScormPackage sp;

		try {
			factory = SAXParserFactory.newInstance();
			// Namespace awareness is needed so that localName is filled in and xml:base can be
			// read by its namespace URI.
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(this);
			xmlReader.parse(convertToFileURL(dirPath, Scorm.IMSMANIFEST));
			sp = new ScormPackage(this.orgs, this.defaultOrg, this.version);
		} catch (SAXException ex) {
			Log.e(TAG, "SAXException", ex);
			sp = null;
		} catch (IOException ex) {
			Log.e(TAG, "IOException", ex);
			sp = null;
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
			sp = null;
		}
		return sp;
	}
	
    @Override
    public void startDocument() throws SAXException {
          this.orgs = new ArrayList<Organization>();
    }
 
    @Override
    public void endDocument() throws SAXException {
    }
    
	/**
	 * Counts the visible items still open, which becomes the new item's level, so hidden ancestors
	 * add no depth. For an open visible A with a hidden child B, a child of B gets level 1, the
	 * same as B.
	 */
	private int getVisibleItemCount() {
		int i = 0;
		for (Item item : itemStack) {
			if (item.isVisible()) {
				i++;
			}
		}
		return i;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		
		if (localName.equals(Scorm.SCHEMA_VERSION)) {
			loc = Location.SCHEMA_VERSION;			
		} else if (localName.equals(Scorm.ORGANIZATIONS)){
			defaultOrg = attributes.getValue("", Scorm.DEFAULT);
		} else if (localName.equals(Scorm.ORGANIZATION)) {
			loc = Location.ORGANIZATION;
			String orgId = attributes.getValue("", Scorm.IDENTIFIER);			
			orgStack.push(new Organization(orgId));
		} else if (localName.equals(Scorm.ITEM)) {
			loc = Location.ITEM;
			String itemId = attributes.getValue("", Scorm.IDENTIFIER);
			String itemIdRef = attributes.getValue("", Scorm.IDENTIFIERREF);			
			String itemIsVisible = attributes.getValue("", Scorm.ISVISIBLE);
			// A missing isvisible attribute counts as visible, through the Item constructor.
			itemStack.push(new Item(itemId, itemIdRef, itemIsVisible, getVisibleItemCount()));				
		} else if (localName.equals(Scorm.TITLE)) {
			// Only a title met while loc is ORGANIZATION or ITEM switches to a title state, and
			// endElement switches it back.
			if (this.loc == Location.ORGANIZATION) {
				this.loc = Location.ORG_TITLE;
			} else if (this.loc == Location.ITEM) {
				this.loc = Location.ITEM_TITLE;
			}
		} else if (localName.equals(Scorm.RESOURCE)) {
			this.loc = Location.RESOURCE;
			// Matched by local name, since the namespace's prefix is the manifest's choice and a
			// namespace-aware parser need not report prefixed names.
			String scoType = null;
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(Scorm.SCORMTYPE)) scoType = attributes.getValue(i);
			}
			// Only sco and asset resources set an href, and setHref marks the matched item as a
			// sco in both cases. The item is looked up among closed organizations, so an item in
			// one still open is not found.
			if (scoType != null && (scoType.equals(Scorm.SCO) || scoType.equals(Scorm.ASSET))) {
				String resId = attributes.getValue("", Scorm.IDENTIFIER);				
				String resBase = attributes.getValue(XMLConstants.XML_NS_URI, Scorm.BASE);
				String resHref = attributes.getValue("", Scorm.HREF);
				Item tempItem = findItemByIdRef(resId);
				if (tempItem != null) {
					if (resBase == null) {
						resBase = "";
					} 
					if (resHref == null) {
						resHref = "";
					}
					// xml:base is put before href, so base content/ and href index.html give
					// content/index.html, and a missing part counts as empty.
					tempItem.setHref(resBase + resHref);
				}
			}
		}  		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(Scorm.ORGANIZATION)) {
			Organization tempOrganization = orgStack.pop();		
			this.orgs.add(tempOrganization);
		} else if (localName.equals(Scorm.ITEM)) {
			Item tempItem = itemStack.pop();					
			// An empty stack after the pop means the item was top level, so it joins the open
			// organization.
			if (itemStack.empty()) {
				orgStack.peek().addItem(tempItem);
			} else {
				itemStack.peek().addItem(tempItem);
			}
		} else if (localName.equals(Scorm.SCHEMA_VERSION)) {
			this.loc = Location.NONE;
		} else if (localName.equals(Scorm.TITLE)) {
			if (this.loc == Location.ORG_TITLE) {
				this.loc = Location.ORGANIZATION;
			} else if (this.loc == Location.ITEM_TITLE) {
				this.loc = Location.ITEM;
			}
		}
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {		
		// Only version and title text are kept. Other states fall through, so text such as
		// whitespace between elements is dropped.
		switch (this.loc) {
			case SCHEMA_VERSION: 
				this.version = new String(ch, start, length);
				break;
			case ORG_TITLE: 
				this.orgStack.peek().setTitle(new String(ch, start, length));
				break;
			case ITEM_TITLE:
				this.itemStack.peek().setTitle(new String(ch, start, length));
				break;
			default: break;
		}
	}
	
	/**
	 * Searches organizations in order and returns the first match, or null if none matches.
	 */
	private Item findItemByIdRef(String idRef) {
		Item result = null;
		for (int i=0; i < orgs.size() && result == null; i++) {
			result = orgs.get(i).findItemByIdRef(idRef);
		}
		return result;
	}
	
	/**
	 * Helper method to convert to file: url
	 * on Linux and Unix, it converts /abc/foo/bar.xml to file:/abc/foo/bar.xml
	 * on Windows, it converts c:\abc\foo\bar.xml to file:/c:/abc/foo/bar.xml
	 * 
	 * @param dir Directory of the xml
	 * @param filename File name of the xml
	 * @return File url in result
	 */
	public static String convertToFileURL(String dir, String filename) {
	    String path = new File(dir, filename).getAbsolutePath();
	    
	    if (File.separatorChar != '/') {
	        path = path.replace(File.separatorChar, '/');
	    }	 
	    // A Windows path such as c:/abc has no leading slash, so one is added to form a file: URL.
	    if (!path.startsWith("/")) {
	        path = "/" + path;
	    }	 
	    return "file:" + path;
	}
	
	/**
	 * NONE is the state at the start and after schemaversion closes.
	 */
	private enum Location { NONE, SCHEMA_VERSION, ORGANIZATION, ITEM, ORG_TITLE, ITEM_TITLE, RESOURCE }
	
    
}
