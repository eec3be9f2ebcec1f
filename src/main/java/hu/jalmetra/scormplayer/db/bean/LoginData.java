package hu.jalmetra.scormplayer.db.bean;

/**
 * The user's login data; the password is the MD5 hex that LoginActivity makes.
 */
public class LoginData {

	private long id;
	private String userName;
	private String password;

	public LoginData(long id, String userName, String password) {
		this.id = id;
		this.userName = userName;
		this.password = password;
	}

	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
