package hu.jalmetra.scormplayer.scorm;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wrapps an organization element of the imsmanifest
 */
public class Organization {
	
	public static final String TAG = "Organization";

	private ArrayList<Item> items = null;
	private String id = "";
	private String title = "";

	/**
	 * Constructor with default values
	 */
	public Organization() {
		items = new ArrayList<Item>();
	}
	
	/**
	 * Constructor with id
	 * @param id Id of organization
	 */
	public Organization(String id) {
		this();
		this.id = id;
	}
	
	/**
	 * Constructor with id and title
	 * @param id Id of organization
	 * @param title Title of organization
	 */
	public Organization(String id, String title) {
		this(id);
		this.title = title;
	}
	
	/**
	 * Gets id of organization
	 * @return Id of organization
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Gets title of organization
	 * @return Title of organization
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Sets title of organization
	 * @param title Title of organization
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Add an item to this organization
	 * @param item Item given
	 */
	public void addItem(Item item) {
		items.add(item);
	}
	
	/**
	 * Search method that finds the item with the given idref
	 * @param idRef Given idref
	 * @return The item in result
	 */
	public Item findItemByIdRef(String idRef) {
		Item result = null;
		for (int i=0; i < items.size() && result == null; i++) {
			if (items.get(i).getIdRef() != null && items.get(i).getIdRef().equals(idRef)) {
				result = items.get(i);
			} else {
				result = items.get(i).findItemByIdRef(idRef);
			}
		}
		return result;
	}
	
	/**
	 * Gets the item list for ListView container
	 * @return The item list in result
	 */
	public List<Item> getItemListForListView() {
		ArrayList<Item> result = new ArrayList<Item>();
		if (!items.isEmpty()) {
			for (int i=0; i < items.size(); i++) {
				result.addAll(items.get(i).getItemListForListView());
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return this.title;
	}
	
}
