/*
 * Contract for region lookups: every province with its data, and the city names of one province by
 * id.
 */
package com.meldaren.recommandationapp.service.db.manager;

import com.meldaren.recommandationapp.data.RegionProvinceData;

import java.util.ArrayList;

public interface IRegionManager {
    public ArrayList<RegionProvinceData> getAllProvinces();
    public ArrayList<String> getAllCitiesByProvid(int provid);

}
