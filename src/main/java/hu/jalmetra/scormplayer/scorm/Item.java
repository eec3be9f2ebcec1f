package hu.jalmetra.scormplayer.scorm;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an item element of the imsmanifest
 */
public class Item {
	public static final String TAG = "Item";
	
	private String id = "";
	private String title = "";
	private String idref = "";
	private String href = "";
	private boolean visible = true;
	private boolean isSco = false;
	private boolean isCollapsed = false;
	private int status = 0;
	private int level = 0;
	private ArrayList<Item> subItems = new ArrayList<Item>();
	
	/**
	 * Default constructor
	 */
	public Item() {
	}

	/**
	 * Constructor with properties
	 * 
	 * @param id Item id 
	 * @param idref Item idref 
	 * @param visible Is the item visible
	 * @param level Level of the item 
	 */
	public Item(String id, String idref, boolean visible, int level) {
		this();
		this.id = id;
		this.idref = idref;
		this.visible = visible;
		this.level = level;
	}

	/**
	 *  Constructor with properties
	 *  @param id Item id 
	 *  @param idref Item idref 
	 *  @param visible Is the item visible as a string 
	 *  @param level Level of the item 
	 */
	public Item(String id, String idref, String visible, int level) {
		this(id, idref, visible==null || visible.equalsIgnoreCase(Scorm.TRUE), level);
	}
	
	/**
	 * Gets item id
	 * @return item id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Gets item id ref
	 * @return item id ref
	 */
	public String getIdRef() {
		return idref;
	}

	/**
	 * Gets item title
	 * @return item title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 *  Sets item title
	 * @param title Title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get item href
	 * @return item href
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Sets the href
	 * @param href Href
	 */
	public void setHref(String href) {
		this.isSco = true;
		this.href = href;
	}

	/**
	 * Returns if item is visible
	 * @return if item is visible
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Returns if item is an sco
	 * @return if item is an sco
	 */
	public boolean isSco() {
		return isSco;
	}
	
	/**
	 * Add a subitem to this item
	 * @param item Item
	 */
	public void addItem(Item item) {
		subItems.add(item);
	}
	
	/**
	 * Search method that finds the item with the given idref
	 * @param idRef Given id ref
	 * @return The item in result
	 */
	public Item findItemByIdRef(String idRef) {
		Item result = null;
		for (int i=0; i < subItems.size() && result == null; i++) {
			if (subItems.get(i).getIdRef() != null && subItems.get(i).getIdRef().equals(idRef)) {
				result = subItems.get(i);
			} else {
				result = subItems.get(i).findItemByIdRef(idRef);
			}
		}
		return result;
	}
	
	/**
	 * Gets item to list like ArrayList<Item>
	 * @return List of items
	 */
	public List<Item> getItemListForListView() {
		ArrayList<Item> result = new ArrayList<Item>();
		if (this.visible) {
			result.add(this);			
		}
		if (hasVisibleChildren()) {
			for (int i=0; i < subItems.size(); i++) {
				result.addAll(subItems.get(i).getItemListForListView());
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return String.format("%1$-" + Integer.toString(level+1) + "s", "").replace(' ', '*')+ title+ " /-"+Integer.toString(level);
	}

	/**
	 * Sets level of item
	 * @param level Level
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	

	/**
	 * Gets level of item
	 * @return Level of item
	 */
	public int getLevel() {
		return level;
	}	
	
	/**
	 * Sets flag to collapse item
	 * @param isCollapsed Boolean flag
	 */
	public void setCollapsed(boolean isCollapsed) {
		this.isCollapsed = isCollapsed;
	}

	/**
	 * Returns if item is to be collapsed
	 * @return If item is to be collapsed
	 */
	public boolean isCollapsed() {
		return isCollapsed;
	}

	/**
	 * Toggles flag to collapse item
	 */
	public void toggleCollapsed() {
		isCollapsed = !isCollapsed;
	}

	/**
	 * Returns if item has visible children
	 * @return If item has visible children
	 */
	public boolean hasVisibleChildren() {
		return !subItems.isEmpty() && !isCollapsed;
	}
	
	/**
	 * Returns if item has any children
	 * @return If item has any children
	 */
	public boolean hasChildren() {
		return !subItems.isEmpty();
	}

	/**
	 * Gets status of item 
	 * @return Status of item
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets status of item
	 * @param status Status of item
	 */
	public void setStatus(int status) {
		this.status = status;		
	}
}
