package hu.jalmetra.scormplayer.db.bean;

/**
 * A rating (1 to 5 stars) of a course material, as the portal lists it.
 */
public class Rating {

	private int rating;
	private String comment;
	private String creater;
	private String created;

	public Rating(long id, long cmNetId, int rating, String comment, String creater, String created) {
		this.rating = rating;
		this.comment = comment;
		this.creater = creater;
		this.created = created;
	}

	public int getRating() {
		return rating;
	}

	public String getComment() {
		return comment;
	}

	public String getCreater() {
		return creater;
	}

	public String getCreated() {
		return created;
	}
}
