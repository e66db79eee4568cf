/*
 * Contract for storing recommendations as JSON text keyed by id and reading them back as a list of
 * strings.
 */
package com.meldaren.recommandationapp.service.db.manager;

import java.util.ArrayList;

public interface IRecommendationManager {
    public ArrayList<String> getRecommendations();
    public void add(long recId, String jsonData);
    public void update(long recId, String jsonData);
    public void release();
    public void clearAll();
}
