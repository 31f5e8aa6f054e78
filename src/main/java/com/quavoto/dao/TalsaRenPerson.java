/*
 * Holds one stored account for the returning-user screen: its type, nick name, account name,
 * password or token, and user id. The setters store any value without checks.
 */
package com.quavoto.dao;

/** One stored account as the returning-user screen lists it. */
public class TalsaRenPerson {
	private String type, nick_name, name, pwd, user_id;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getNick_name() { return nick_name; }
	public void setNick_name(String nick_name) { this.nick_name = nick_name; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public String getUser_id() { return user_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
}
