package com.meldaren.recommandationapp.http.impl;

/**
 * JsonNetTaskMessage fills error from errCode and message from errMsg; it leaves description
 * unset.
 */
public class JianjianJSONException extends Exception {
	public int error;
	public String message;
	public String description;
}
