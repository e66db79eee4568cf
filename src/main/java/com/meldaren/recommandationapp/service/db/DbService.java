/*
 * Declares one actor for this FusionService subclass through the @Service annotation:
 * QueryRegionActor, registered under the name queryRegionData.
 */
package com.meldaren.recommandationapp.service.db;

import com.meldaren.recommandationapp.controller.FusionService;
import com.meldaren.recommandationapp.controller.annotation.Actor;
import com.meldaren.recommandationapp.controller.annotation.Service;
import com.meldaren.recommandationapp.service.db.actor.QueryRegionActor;

@Service(actorList={
        @Actor(name="queryRegionData", value=QueryRegionActor.class)
})
public class DbService extends FusionService {
    private final static Object sLock = new Object();
}
