package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

/**
 * Stand-in for the monitor service's PrintAplInfo resource object, which can't be had here: the
 * print job id (application id in bits 8-12, job number in bits 0-7) and the seconds until the job
 * finishes, with setters for the sender.
 */
public class PrintAplInfo implements Serializable {
	private int jobid;
	private int finish_time;

	public int getJobid() {
		return jobid;
	}

	public void setJobid(int jobid) {
		this.jobid = jobid;
	}

	public int getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(int finish_time) {
		this.finish_time = finish_time;
	}
}
