/*
 * Registers an HTTP service with the FusionService framework, declaring one actor named
 * defaultNetTaskActor that is backed by DefaultNetTaskActor.
 */
package com.meldaren.recommandationapp.http;

import com.meldaren.recommandationapp.controller.FusionService;
import com.meldaren.recommandationapp.controller.annotation.Actor;
import com.meldaren.recommandationapp.controller.annotation.Service;

@Service(actorList = {@Actor(name="defaultNetTaskActor", value=DefaultNetTaskActor.class)})
public class HttpService extends FusionService {

}
