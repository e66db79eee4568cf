package com.meldaren.recommandationapp.service.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row of dict_city. N_PROVID links the city to its row in dict_province.
 */
@DatabaseTable(tableName = RegionCityBean.TABLE_NAME)
public class RegionCityBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "dict_city";
	public static final String COLUMN_CITY_ID = "N_CITYID";
	public static final String COLUMN_PROV_ID = "N_PROVID";
	public static final String COLUMN_CITY_NAME = "S_CITYNAME";

	@DatabaseField(columnName = COLUMN_CITY_ID, canBeNull = false, id = true)
	private int cityId;

	@DatabaseField(columnName = COLUMN_PROV_ID, canBeNull = false, index = true)
	private int provId;

	@DatabaseField(columnName = COLUMN_CITY_NAME, canBeNull = false)
	private String cityName;

	/**
	 * ORMLite needs this no-argument constructor to build beans from query rows.
	 */
	public RegionCityBean() {
	}
}
