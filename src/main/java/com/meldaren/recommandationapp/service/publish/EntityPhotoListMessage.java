/*
 * Requests the "entity/album" action and turns its JSON reply into a list of RecPhoto objects with
 * fastjson. The string overload does all the parsing. It checks the reply's errCode first and
 * throws JianjianJSONException on a failure code. Only then does it bind each element of
 * data.images to a RecPhoto.
 */
package com.meldaren.recommandationapp.service.publish;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RecPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityPhotoListMessage extends JsonNetTaskMessage<ArrayList<RecPhoto>>{

	public EntityPhotoListMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("entity/album");
	}
	
	@Override
	protected ArrayList<RecPhoto> parseNetTaskResponse(JSONObject obj)
			throws JSONException {
		return null;
	}

	@Override
	public ArrayList<RecPhoto> parseNetTaskResponse(String result)
			throws JianjianJSONException {
		com.alibaba.fastjson.JSONObject jobj = com.alibaba.fastjson.JSONObject.parseObject(result);
		String errCode = jobj.getString("errCode");
		// A missing or empty errCode counts as success, the same as "0". For example, "1003"
		// throws with error 1003 and the reply's errMsg, while a non-numeric code makes
		// Integer.parseInt throw NumberFormatException instead.
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException e = new JianjianJSONException();
			e.error = Integer.parseInt(errCode);
			e.message = jobj.getString("errMsg");
			throw e;
		}
		com.alibaba.fastjson.JSONObject jobData = jobj.getJSONObject("data");
		JSONArray imageArray = jobData.getJSONArray("images");
		// The images array is turned back into JSON text so fastjson can bind each element to the
		// RecPhoto class.
		List<RecPhoto> photList = JSON.parseArray(imageArray.toString(), RecPhoto.class);
		return (ArrayList<RecPhoto>)photList;
	}

}
