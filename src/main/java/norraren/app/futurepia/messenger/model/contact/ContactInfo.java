/*
 * Carries four contact strings: email, phone, nickname and avatar URL. Every field starts null and
 * each setter stores its argument without checks, so any getter can return null.
 */
package norraren.app.futurepia.messenger.model.contact;

public class ContactInfo {
	private String email = null;
	private String phone = null;
	private String nickname = null;
	private String avatarUrl = null;


	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getPhone() {
		return phone;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
