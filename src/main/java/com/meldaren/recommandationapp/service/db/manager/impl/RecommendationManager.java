/*
 * Stores recommendations in the recommendation_info table through an ORMLite DAO of
 * RecommendationDataBean rows. Every operation first checks that the DAO is set, and does nothing
 * or returns null when it is not. SQLExceptions are printed and swallowed, not passed on.
 */
package com.meldaren.recommandationapp.service.db.manager.impl;

import com.j256.ormlite.dao.Dao;
import com.meldaren.recommandationapp.service.db.DatabaseHelper;
import com.meldaren.recommandationapp.service.db.bean.RecommendationDataBean;
import com.meldaren.recommandationapp.service.db.manager.IRecommendationManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecommendationManager implements IRecommendationManager {
	private DatabaseHelper databaseHelper = null;
	private Dao<RecommendationDataBean, Integer> mRecDao = null;
	private static final long MAX_SIZE = 20;

	@Override
	public ArrayList<String> getRecommendations() {
		if (mRecDao != null) {
			try {
				List<RecommendationDataBean> queryRet = mRecDao.queryBuilder()
						.query();
				// An empty table yields null, not an empty list; otherwise the data text of each
				// row is returned in query order.
				if (queryRet != null && queryRet.size() > 0) {
					ArrayList<String> stringList = new ArrayList<String>();
					for (RecommendationDataBean info : queryRet) {
						stringList.add(info.getData());
					}
					return stringList;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void add(long recId, String jsonData) {
		if (mRecDao != null) {
			try {
				// createOrUpdate keys on recId, so add and update both insert a new row or
				// overwrite the one with the same id.
				mRecDao.createOrUpdate(new RecommendationDataBean(recId,
						jsonData));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void update(long recId, String jsonData) {
		if (mRecDao != null) {
			try {
				mRecDao.createOrUpdate(new RecommendationDataBean(recId,
						jsonData));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void release() {

	}

	@Override
	public void clearAll() {
		if (mRecDao != null) {
			try {
				// Raw SQL removes every row but keeps the table itself.
				mRecDao.executeRaw("delete from recommendation_info;"); //$NON-NLS-1$
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
