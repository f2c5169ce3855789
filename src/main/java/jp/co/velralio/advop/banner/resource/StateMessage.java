/*
 * Holds a message array tagged by either a numeric id or a package name. Each constructor sets one
 * tag and marks the other as unset.
 */
package jp.co.velralio.advop.banner.resource;

public class StateMessage {
	private int message_id;
	private String[] message;
	private String package_name;
	
	public StateMessage(int message_id, String[] message){
		this.message_id = message_id;
		this.message = message;
		this.package_name = null;
	}
	
	public StateMessage(String package_name, String[] message){
		// -1 marks an instance that was built from a package name instead of an id.
		this.message_id = -1;
		this.package_name = package_name;
		this.message = message;
	}
	
	public int getMessageId() {
		return message_id;
	}
	
	public String[] getMessages() {
		return message;
	}
	
	public String getPackageName() {
		return package_name;
	}
}
