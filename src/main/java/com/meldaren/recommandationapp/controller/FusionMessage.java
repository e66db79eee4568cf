package com.meldaren.recommandationapp.controller;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A request sent through FusionBus. The service name and actor name pick the FusionActor that
 * handles it; params are its input. The actor leaves its result in responseData, or an error code
 * and message, and the same object is then handed to the callback on the main thread.
 */
public class FusionMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String serviceName;
    private final String actorName;

    /** Kept in insertion order, so requests built from them are stable. */
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    private transient FusionCallBack fusionCallBack;
    private transient Object responseData;

    /** 0 means no error. */
    private int errorCode;
    private String errorMsg;

    public FusionMessage(String serviceName, String actorName, FusionCallBack fusionCallBack) {
        this.serviceName = serviceName;
        this.actorName = actorName;
        this.fusionCallBack = fusionCallBack;
    }

    protected FusionMessage(String serviceName, String actorName) {
        this(serviceName, actorName, null);
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getActorName() {
        return actorName;
    }

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    /**
     * The live map, not a copy.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setFusionCallBack(FusionCallBack fusionCallBack) {
        this.fusionCallBack = fusionCallBack;
    }

    public FusionCallBack getFusionCallBack() {
        return fusionCallBack;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Clears the outcome of a previous send (response and error) so the message can be sent
     * again. Params and the callback are kept.
     */
    public void reset() {
        responseData = null;
        errorCode = 0;
        errorMsg = null;
    }
}
