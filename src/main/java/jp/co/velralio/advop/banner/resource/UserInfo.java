/*
 * Mutable holder for a login name, a login password and a display name. The constructor sets all
 * three together, and each can be changed on its own through a setter.
 */
package jp.co.velralio.advop.banner.resource;

public class UserInfo {
	
	private String login_user_name;
	/**
	 * Kept as a plain String and returned unchanged by getLoginPassWord.
	 */
	private String login_passwd;
	private String display_user_name;
	
	public UserInfo(String login_user_name, String login_passwd, String display_user_name) {
		this.login_user_name = login_user_name;
		this.login_passwd = login_passwd;
		this.display_user_name = display_user_name;
	}

	public String getLoginUserName() {
		return login_user_name;
	}
	public void setLoginUserName(String login_user_name) {
		this.login_user_name = login_user_name;
	}
	
	public String getLoginPassWord() {
		return login_passwd;
	}
	public void setLoginPassWord(String login_passwd) {
		this.login_passwd = login_passwd;
	}
	
	public String getDisplayUserName() {
		return display_user_name;
	}
	public void setDisplayUserName(String display_user_name) {
		this.display_user_name = display_user_name;
	}
	
}
