package hu.jalmetra.scormplayer.db.bean;

import hu.jalmetra.scormplayer.R;

/**
 * One course material: a stored row of the LearningMaterials table, or an entry of the portal's
 * lists (id -1, no path yet).
 */
public class CmData {

	/**
	 * String ids of the owner types by owner number: 0 own, 1 shared, 2 public, 3 marked.
	 */
	public static final int[] owners = new int[] { R.string.owner_own, R.string.owner_shared,
			R.string.owner_public, R.string.owner_marked };

	private long id;
	private String title;
	private String version;
	private long date;
	private String path;
	private int owner;
	private float size;
	private long netId;
	private String description;
	private long lastUpdateDate;
	private boolean update = false;

	public CmData(long id, String title, String version, long date, String path, int owner, float size,
			long netId, String description, long lastUpdateDate) {
		this.id = id;
		this.title = title;
		this.version = version;
		this.date = date;
		this.path = path;
		this.owner = owner;
		this.size = size;
		this.netId = netId;
		this.description = description;
		this.lastUpdateDate = lastUpdateDate;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public long getNetId() {
		return netId;
	}

	public String getDescription() {
		return description;
	}

	public long getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(long lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * Whether the portal holds a newer version (set by CmDataLoader).
	 */
	public boolean getUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
