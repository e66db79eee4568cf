package com.meldaren.recommandationapp.data;

/**
 * The newest client release as client/update reports it: version name, download url, change log,
 * whether the update is forced (force == 1) and when it was published.
 */
public class UpdateResponseData {

	private String version;
	private String url;
	private String updateLog;
	private int force;
	private long date;

	public UpdateResponseData() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	/**
	 * Publish time ("createTime"), in milliseconds.
	 */
	public void setDate(long date) {
		this.date = date;
	}
}
