/*
 * Requests entity search suggestions from search/entitysuggestion and maps each item of the
 * reply's data.suggestion array into a SuggestionData.
 */
package com.meldaren.recommandationapp.service.entity;

import com.meldaren.recommandationapp.data.SuggestionData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntitySuggestionMessage extends JsonNetTaskMessage<ArrayList<SuggestionData>> {

    public EntitySuggestionMessage(NetTaskMessage.HTTP_TYPE httpType) {
        super(httpType);
        setRequestAction("search/entitysuggestion");
    }

    @Override
    protected ArrayList<SuggestionData> parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        // The list starts empty and is returned as is when the reply is null or has no
        // suggestions, so this method never returns null.
        ArrayList<SuggestionData> ret = new ArrayList<SuggestionData>();
        if(jsonObject != null)
        {
        	JSONObject dataObj = JSONUtils.getObject(jsonObject, "data"); //$NON-NLS-1$
        	JSONArray jArray = JSONUtils.getArray(dataObj, "suggestion"); //$NON-NLS-1$
            if(jArray != null && jArray.length() > 0)
            {
            	int arraySize = jArray.length();
                for(int i = 0; i < arraySize; ++i)
                {
                	// Each non-null element is cast to JSONObject, so an element of another type
                	// throws ClassCastException.
                	Object arrayObj = jArray.get(i);
                	if(arrayObj != null)
                	{
                		JSONObject obj = (JSONObject)arrayObj;
                		SuggestionData suggest = new SuggestionData();
                		// Fields are read by key through JSONUtils, and categoryId and id are read
                		// as longs.
                		suggest.setName(JSONUtils.getString(obj, "name")); //$NON-NLS-1$
                		suggest.setCategoryId(JSONUtils.getLong(obj, "categoryId")); //$NON-NLS-1$
                		suggest.setCategory(JSONUtils.getString(obj, "category")); //$NON-NLS-1$
                		suggest.setId(JSONUtils.getLong(obj, "id")); //$NON-NLS-1$
                		suggest.setDescription(JSONUtils.getString(obj, "description")); //$NON-NLS-1$
                		suggest.setImage(JSONUtils.getString(obj, "image")); //$NON-NLS-1$
                		
                		ret.add(suggest);
                	}
                }
            }
        }

        return ret;
    }

}
