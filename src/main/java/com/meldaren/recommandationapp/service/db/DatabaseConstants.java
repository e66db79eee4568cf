package com.meldaren.recommandationapp.service.db;

/**
 * Database file settings, and the parameters of "queryRegionData" messages.
 */
public class DatabaseConstants {

    public static final String DATABASE_NAME = "app_data.db";
    public static final int DATABASE_VERSION = 1;

    /** Param key of the query type, an Integer: MESSAGE_QUERY_PROVINCE or MESSAGE_QUERY_CITY. */
    public static final String MESSAGE_QUERY = "message_query";
    /** Param key of the province id, an Integer, for a city query. */
    public static final String MESSAGE_QUERY_PROV_ID = "message_query_prov_id";

    /** Query every province with its cities; the response is an ArrayList of RegionProvinceData. */
    public static final int MESSAGE_QUERY_PROVINCE = 1;
    /** Query the city names of one province; the response is an ArrayList of String. */
    public static final int MESSAGE_QUERY_CITY = 2;
}
