/*
 * Reads provinces and their cities from the dict_province and dict_city tables with raw SQL,
 * through ORMLite DAOs taken from a lazily fetched DatabaseHelper. getAllProvinces turns each
 * province row into a RegionProvinceData. For each province it runs getAllCitiesByProvid to fill
 * the city names, so listing provinces costs one extra query per province. Columns are matched by
 * name, not by position.
 */
package com.meldaren.recommandationapp.service.db.manager.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.meldaren.recommandationapp.data.RegionProvinceData;
import com.meldaren.recommandationapp.service.db.DatabaseHelper;
import com.meldaren.recommandationapp.service.db.bean.RegionCityBean;
import com.meldaren.recommandationapp.service.db.bean.RegionProvinceBean;
import com.meldaren.recommandationapp.service.db.manager.IRegionManager;

import java.sql.SQLException;
import java.util.ArrayList;

public class RegionManagerImpl implements IRegionManager {
    private final Context mContext;
    private DatabaseHelper databaseHelper = null;
    private Dao<RegionProvinceBean, Integer> mProvinceDao;
    private Dao<RegionCityBean, Integer> mCityDao;
	
	/**
	 * Exceptions while getting the DAOs are printed and swallowed, which leaves the DAO fields
	 * null.
	 */
	public RegionManagerImpl(Context context)
	{
		mContext = context;
        try {
            mProvinceDao = getHelper().getDao(RegionProvinceBean.class);
            mCityDao = getHelper().getDao(RegionCityBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
    /**
     * Caches the DatabaseHelper on first use so both DAO lookups share it.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(mContext);
        }
        return (databaseHelper);
    }
    
    private ArrayList<RegionProvinceData> getProvinces(GenericRawResults<String[]> rawResults) 
    {
    	ArrayList<RegionProvinceData> ret = new ArrayList<RegionProvinceData>();
    	
    	for (String[] resultArray : rawResults) {
    		if (resultArray != null && resultArray.length > 0)
    		{
	    		RegionProvinceData cat = new RegionProvinceData();
	    		// Example: with columns N_PROVID and S_PROVNAME and row values 3 and X, the entry
	    		// gets provinceId 3, provinceName X and the city names of province 3. Other
	    		// columns are skipped.
	    		String[] columns = rawResults.getColumnNames();
	    		int index = 0;
	    		for (String tmp : columns)
	    		{
	    			if (TextUtils.equals("N_PROVID", tmp))
	    			{
	    				// Integer.parseInt throws NumberFormatException if N_PROVID is not a whole
	    				// number.
	    				cat.provinceId = Integer.parseInt(resultArray[index]);
	    		        // cityNameArray is null if the city query fails.
	    		        cat.cityNameArray = getAllCitiesByProvid(cat.provinceId);
	    			}
	    			else if (TextUtils.equals("S_PROVNAME", tmp))
	    			{
	    				cat.provinceName = resultArray[index];
	    			}
	    			++index;
	    		}
	    		
	    		ret.add(cat);
    		}
		}
    	
    	return ret;
    }


	@Override
	public ArrayList<RegionProvinceData> getAllProvinces() {
		ArrayList<RegionProvinceData> ret = null;
	    	
		try {
			String sql = "select * from dict_province"; //$NON-NLS-1$
			GenericRawResults<String[]> rawResults = mProvinceDao.queryRaw(sql);
			ret = getProvinces(rawResults);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Returns null if the province query throws SQLException, and an empty list if the table
		// has no rows.
		return ret;
	}

	@Override
	public ArrayList<String> getAllCitiesByProvid(int provid) {
		ArrayList<String> ret = null;
		
		try {
			String sql = "select * from dict_city where N_PROVID =" + provid; //$NON-NLS-1$
			GenericRawResults<String[]> rawResults = mCityDao.queryRaw(sql);
			
			// ret is created only after queryRaw succeeds, so a failed query returns null while a
			// province without cities returns an empty list.
			ret = new ArrayList<String>();
			for (String[] resultArray : rawResults) {
	    		if (resultArray != null && resultArray.length > 0)
	    		{
		    		String[] columns = rawResults.getColumnNames();
		    		int index = 0;
		    		for (String tmp : columns)
		    		{
		    			// Only the S_CITYNAME column of each row is kept, in row order.
		    			if (TextUtils.equals("S_CITYNAME", tmp))
		    			{
		    				ret.add(resultArray[index]);
		    			}
		    			++index;
		    		}
	    		}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
}
