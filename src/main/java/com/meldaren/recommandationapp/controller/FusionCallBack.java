/*
 * Callback hooks for a FusionMessage's lifecycle. Every method here is empty, so subclasses
 * override only the events they care about.
 */
package com.meldaren.recommandationapp.controller;

public abstract class FusionCallBack {
    @Deprecated
    public void processCallbackMessage(FusionMessage msg) {
    }

    public void onProgress(FusionMessage msg) {
    }

    public void onStart() {
    }

    public void onFinish(FusionMessage msg) {
    }

    public void onFailed(FusionMessage msg) {
    }

    public void onCancel() {
    }
}
