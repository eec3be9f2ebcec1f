/*
 * Holds one portal note: its id, author, the reply it answers, the creation text and the comment,
 * each kept as the portal sent it and readable only through getters.
 */
package hu.jalmetra.scormplayer.db.bean;

/**
 * A note of a course material, as the portal lists it.
 */
public class Note {

	private long id;
	private String creater;
	private String replyTo;
	private String created;
	private String comment;

	public Note(long id, int number, long netId, String creater, String replyTo, String created, String comment) {
		this.id = id;
		this.creater = creater;
		this.replyTo = replyTo;
		this.created = created;
		this.comment = comment;
	}

	public long getId() {
		return id;
	}

	public String getCreater() {
		return creater;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getCreated() {
		return created;
	}

	public String getComment() {
		return comment;
	}
}
