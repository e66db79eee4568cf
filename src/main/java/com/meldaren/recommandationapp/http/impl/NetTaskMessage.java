package com.meldaren.recommandationapp.http.impl;

import android.content.Context;

import com.meldaren.recommandationapp.controller.FusionMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * An HTTP request to the API server. FusionBus routes every one of these to HttpService's
 * "defaultNetTaskActor", which requests getBaseUrl() + getRequestAction() with the params,
 * headers and files set here, and hands the body to parseNetTaskResponse on a worker thread.
 */
public abstract class NetTaskMessage<T> extends FusionMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String SERVICE_NAME = "httpService";
	public static final String ACTOR_NAME = "defaultNetTaskActor";

	/**
	 * The one API base URL every message uses, ending with "/". It is read from the system
	 * property "recommandationapp.baseUrl" and can be changed with setDefaultBaseUrl.
	 */
	private static volatile String sBaseUrl = System.getProperty("recommandationapp.baseUrl",
			"http://127.0.0.1:8080/");

	public enum HTTP_TYPE {
		HTTP_TYPE_GET, HTTP_TYPE_POST
	}

	protected transient Context context;

	private final HTTP_TYPE httpType;
	private String requestAction;
	/** Passed through by the subclass constructors; no message in the tree sets it. */
	private boolean isPostContentRequest;
	private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

	public NetTaskMessage(HTTP_TYPE httpType) {
		super(SERVICE_NAME, ACTOR_NAME);
		this.httpType = httpType;
	}

	public NetTaskMessage(String requestUrl, HTTP_TYPE httpType, boolean isPostContentRequest) {
		this(httpType);
		this.requestAction = requestUrl;
		this.isPostContentRequest = isPostContentRequest;
	}

	public static String getDefaultBaseUrl() {
		return sBaseUrl;
	}

	public static void setDefaultBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	/**
	 * Subclasses may override this; the default is the shared API base URL.
	 */
	public String getBaseUrl() {
		return sBaseUrl;
	}

	public HTTP_TYPE getHttpType() {
		return httpType;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}

	public String getRequestAction() {
		return requestAction;
	}

	/**
	 * Replaces all params with the given ones.
	 */
	public void setParams(HashMap<String, Object> params) {
		getParams().clear();
		getParams().putAll(params);
	}

	public void addParams(String key, String value) {
		setParam(key, value);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Attaches a file; a POST with files is sent as multipart/form-data.
	 */
	public void put(String name, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(file == null ? name : file.getPath());
		}
		files.put(name, file);
	}

	public HashMap<String, File> getFiles() {
		return files;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Reads the body as UTF-8 and parses it with parseNetTaskResponse(String). Messages with
	 * binary replies override this.
	 */
	public Object parseNetTaskResponse(InputStream in) throws JianjianJSONException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return parseNetTaskResponse(new String(out.toByteArray(), "UTF-8"));
	}

	public abstract T parseNetTaskResponse(String response) throws JianjianJSONException;
}
