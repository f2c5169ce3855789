package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

/**
 * Stand-in for the monitor service's SecurityEnhanceMode resource object, which can't be had
 * here: the member that BannerService reads and a setter for the sender.
 */
public class SecurityEnhanceMode implements Serializable {
	private int doc_permission;

	public int getDoc_permission() {
		return doc_permission;
	}

	public void setDoc_permission(int doc_permission) {
		this.doc_permission = doc_permission;
	}
}
