/*
 * Base class for handlers that receive FusionMessage objects, each keeping the Context passed to
 * init.
 */
package com.meldaren.recommandationapp.controller;

import android.content.Context;

public abstract class FusionActor {
    protected Context context;

    public void init(Context context)
    {
        this.context = context;
    }

    public abstract boolean processFusionMessage(FusionMessage msg);
}
