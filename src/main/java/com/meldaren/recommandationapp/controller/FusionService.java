package com.meldaren.recommandationapp.controller;

import android.content.Context;

import com.meldaren.recommandationapp.controller.annotation.Actor;
import com.meldaren.recommandationapp.controller.annotation.Service;

import java.util.HashMap;

/**
 * Base of the services FusionBus routes to. A subclass lists its actors in its own
 * {@code @Service(actorList = {@Actor(name = ..., value = ...)})} annotation; init creates one
 * instance of each and processFusionMessage hands a message to the actor its actor name picks.
 */
public class FusionService {
    private final HashMap<String, FusionActor> mActors = new HashMap<String, FusionActor>();

    protected Context context;

    public void init(Context context) {
        this.context = context;
        Service service = getClass().getAnnotation(Service.class);
        if (service == null) {
            return;
        }
        for (Actor actor : service.actorList()) {
            FusionActor instance;
            try {
                instance = actor.value().newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create actor " + actor.value().getName(), e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create actor " + actor.value().getName(), e);
            }
            instance.init(context);
            mActors.put(actor.name(), instance);
        }
    }

    /**
     * Runs the message on the calling thread. Returns the actor's result: true for success, false
     * for failure (the actor has then set the message's error code and text).
     */
    public boolean processFusionMessage(FusionMessage msg) {
        FusionActor actor = mActors.get(msg.getActorName());
        if (actor == null) {
            throw new IllegalArgumentException("No actor \"" + msg.getActorName() + "\" in "
                    + getClass().getSimpleName());
        }
        return actor.processFusionMessage(msg);
    }
}
