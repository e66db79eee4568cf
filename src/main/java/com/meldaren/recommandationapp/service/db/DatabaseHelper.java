package com.meldaren.recommandationapp.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bralenex.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.meldaren.recommandationapp.service.db.bean.RecommendationDataBean;
import com.meldaren.recommandationapp.service.db.bean.RegionCityBean;
import com.meldaren.recommandationapp.service.db.bean.RegionProvinceBean;
import com.meldaren.recommandationapp.util.config.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * The app's ORMLite database. It holds the region dictionary (dict_province, dict_city), filled
 * from res/raw/region_data.txt when the database is created, and recommendation_info. DAOs come
 * from the inherited getDao(Class).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements SQLiteDatabaseInterface {

	private static final String TAG = "DatabaseHelper";

	private static DatabaseHelper sInstance;

	private final Context mContext;

	private DatabaseHelper(Context context) {
		super(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * The shared helper, bound to the application context. It is rebuilt only if the application
	 * object changed.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			if (sInstance != null) {
				sInstance.close();
			}
			sInstance = new DatabaseHelper(appContext);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		onCreateTable(db, mContext);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		onUpgradeDataBase(db, oldVersion, newVersion, mContext);
	}

	/**
	 * Creates every table and fills the region dictionary. Runs inside the open helper's
	 * transaction, so a failure leaves no half-built database behind.
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db, Context context) {
		try {
			TableUtils.createTable(getConnectionSource(), RegionProvinceBean.class);
			TableUtils.createTable(getConnectionSource(), RegionCityBean.class);
			TableUtils.createTable(getConnectionSource(), RecommendationDataBean.class);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot create tables", e);
		}
		fillRegionData(db, context);
	}

	/**
	 * Every table is either a shipped dictionary or a cache, so an upgrade rebuilds them all.
	 */
	@Override
	public void onUpgradeDataBase(SQLiteDatabase db, int oldVersion, int newVersion,
			Context context) {
		try {
			TableUtils.dropTable(getConnectionSource(), RegionProvinceBean.class, true);
			TableUtils.dropTable(getConnectionSource(), RegionCityBean.class, true);
			TableUtils.dropTable(getConnectionSource(), RecommendationDataBean.class, true);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot drop tables", e);
		}
		onCreateTable(db, context);
	}

	/**
	 * Reads "code,province,city|city|..." lines. Each city gets the id code * 100 + its position,
	 * counted from 1, so Beijing's first district is 1101.
	 */
	private void fillRegionData(SQLiteDatabase db, Context context) {
		SQLiteStatement insertProvince = db.compileStatement("INSERT INTO "
				+ RegionProvinceBean.TABLE_NAME + " (" + RegionProvinceBean.COLUMN_PROV_ID + ", "
				+ RegionProvinceBean.COLUMN_PROV_NAME + ") VALUES (?, ?)");
		SQLiteStatement insertCity = db.compileStatement("INSERT INTO "
				+ RegionCityBean.TABLE_NAME + " (" + RegionCityBean.COLUMN_CITY_ID + ", "
				+ RegionCityBean.COLUMN_PROV_ID + ", " + RegionCityBean.COLUMN_CITY_NAME
				+ ") VALUES (?, ?, ?)");

		InputStream in = context.getResources().openRawResource(R.raw.region_data);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split(",", 3);
				int provId = Integer.parseInt(parts[0].trim());
				insertProvince.bindLong(1, provId);
				insertProvince.bindString(2, parts[1].trim());
				insertProvince.executeInsert();

				if (parts.length < 3) {
					continue;
				}
				String[] cities = parts[2].split("\\|");
				int position = 0;
				for (String city : cities) {
					city = city.trim();
					if (TextUtils.isEmpty(city)) {
						continue;
					}
					++position;
					insertCity.bindLong(1, provId * 100 + position);
					insertCity.bindLong(2, provId);
					insertCity.bindString(3, city);
					insertCity.executeInsert();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read region data", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				} else {
					in.close();
				}
			} catch (IOException e) {
				Logger.e(TAG, "close region data: " + e);
			}
			insertProvince.close();
			insertCity.close();
		}
	}
}
