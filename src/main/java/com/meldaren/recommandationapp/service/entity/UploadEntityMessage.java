/*
 * Posts a new entity to entity/add and parses the reply string with fastjson into the created
 * Entity, taken from data.entity.
 */
package com.meldaren.recommandationapp.service.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Entity;

import org.json.JSONException;

public class UploadEntityMessage extends JsonNetTaskMessage{
    public UploadEntityMessage(NetTaskMessage.HTTP_TYPE httpType) {
        super(httpType);
        setRequestAction("entity/add");
    }
    
    @Override
    public Entity parseNetTaskResponse(String content) throws JianjianJSONException {
		
		JSONObject obj = JSONObject.parseObject(content);
		String errCode = obj.getString("errCode");//$NON-NLS-1$
		// A nonempty errCode other than 0 is thrown as a JianjianJSONException carrying the code
		// as an int and the errMsg text. A missing code or 0 means success.
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0"))//$NON-NLS-1$
		{    
			JianjianJSONException e = new JianjianJSONException();
			e.error = Integer.parseInt(errCode);
			String errMessage = obj.getString("errMsg");//$NON-NLS-1$
			e.message = errMessage;
			
			throw e;
		}
        String dataStr = obj.getString("data"); //$NON-NLS-1$
		// data is read as text and parsed again, then its entity field is bound to the Entity
		// class.
		JSONObject dataObject = JSONObject.parseObject(dataStr);
		String entityStr = dataObject.getString("entity"); //$NON-NLS-1$
		Entity entity = JSON.parseObject(entityStr, Entity.class);

		return entity;
		
	}

	@Override
	protected Object parseNetTaskResponse(org.json.JSONObject jsonobject)
			throws JSONException {
		// This org.json overload returns null whatever it is given.
		return null;
	}

}
