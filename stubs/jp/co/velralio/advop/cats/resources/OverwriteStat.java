package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

/**
 * Stand-in for the monitor service's OverwriteStat resource object, which can't be had
 * here: the member that BannerService reads and a setter for the sender.
 */
public class OverwriteStat implements Serializable {
	private int overwrite_stat;

	public int getOverwrite_stat() {
		return overwrite_stat;
	}

	public void setOverwrite_stat(int overwrite_stat) {
		this.overwrite_stat = overwrite_stat;
	}
}
