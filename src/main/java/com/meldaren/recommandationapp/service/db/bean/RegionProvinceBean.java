package com.meldaren.recommandationapp.service.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row of dict_province. The id is the two-digit administrative division code, for example
 * 11 for Beijing.
 */
@DatabaseTable(tableName = RegionProvinceBean.TABLE_NAME)
public class RegionProvinceBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "dict_province";
	public static final String COLUMN_PROV_ID = "N_PROVID";
	public static final String COLUMN_PROV_NAME = "S_PROVNAME";

	@DatabaseField(columnName = COLUMN_PROV_ID, canBeNull = false, id = true)
	private int provId;

	@DatabaseField(columnName = COLUMN_PROV_NAME, canBeNull = false)
	private String provName;

	/**
	 * ORMLite needs this no-argument constructor to build beans from query rows.
	 */
	public RegionProvinceBean() {
	}
}
