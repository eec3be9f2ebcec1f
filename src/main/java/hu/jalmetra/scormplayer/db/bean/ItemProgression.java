package hu.jalmetra.scormplayer.db.bean;

/**
 * The recorded status of one item of an organization of a stored course material.
 */
public class ItemProgression {

	private int lmId;
	private String orgId;
	private String itemId;
	private int itemStatus;

	public ItemProgression(int id, int lmId, String orgId, String itemId, int itemStatus) {
		this.lmId = lmId;
		this.orgId = orgId;
		this.itemId = itemId;
		this.itemStatus = itemStatus;
	}

	public int getLmId() {
		return lmId;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getItemId() {
		return itemId;
	}

	public int getItemStatus() {
		return itemStatus;
	}
}
