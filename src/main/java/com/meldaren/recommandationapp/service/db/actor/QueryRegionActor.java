/*
 * Answers region lookups carried in a FusionMessage. It reads a query type from the message, then
 * asks a RegionManagerImpl for either every province or the city names of one province. It stores
 * that list as the message's response data.
 */
package com.meldaren.recommandationapp.service.db.actor;

import com.meldaren.recommandationapp.controller.FusionActor;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.RegionProvinceData;
import com.meldaren.recommandationapp.service.db.DatabaseConstants;
import com.meldaren.recommandationapp.service.db.manager.IRegionManager;
import com.meldaren.recommandationapp.service.db.manager.impl.RegionManagerImpl;

import java.util.ArrayList;

public class QueryRegionActor extends FusionActor{

    @Override
    public boolean processFusionMessage(FusionMessage msg) {
        if(msg != null){
            IRegionManager regionMgr = new RegionManagerImpl(this.context);
            // MESSAGE_QUERY must hold an Integer, and any value other than MESSAGE_QUERY_PROVINCE
            // takes the city branch.
            int msgType = ((Integer)msg.getParam(DatabaseConstants.MESSAGE_QUERY)).intValue();
            if(msgType == DatabaseConstants.MESSAGE_QUERY_PROVINCE){
                ArrayList<RegionProvinceData> provList = regionMgr.getAllProvinces(); 
                msg.setResponseData(provList);
            }else{
                // The city branch also needs MESSAGE_QUERY_PROV_ID, held as an Integer.
                int provId = ((Integer)msg.getParam(DatabaseConstants.MESSAGE_QUERY_PROV_ID)).intValue();
                ArrayList<String> cityList = regionMgr.getAllCitiesByProvid(provId);
                msg.setResponseData(cityList);
            }
        }
        // Returns true whether or not a message was given.
        return true;
  }

}
