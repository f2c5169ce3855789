package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

/**
 * Stand-in for the monitor service's Sysparam resource object, which can't be had
 * here: the member that BannerService reads and a setter for the sender.
 */
public class Sysparam implements Serializable {
	private Integer zoffySetup;

	public Integer getZoffySetup() {
		return zoffySetup;
	}

	public void setZoffySetup(Integer zoffySetup) {
		this.zoffySetup = zoffySetup;
	}
}
