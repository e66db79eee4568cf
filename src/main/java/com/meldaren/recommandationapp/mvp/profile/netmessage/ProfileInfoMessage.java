/*
 * Fetches profile data from personal/msg with the session token and binds the response's data
 * object into a ProfileBean with fastjson.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import com.alibaba.fastjson.JSON;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoMessage extends JsonNetTaskMessage<ProfileBean>{
    public ProfileInfoMessage(){
        super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        setRequestAction("personal/msg");
        setParam("token", UserAccountInfo.getInstance().getSession());
    }

    @Override
    protected ProfileBean parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
        int errCode = jsonObject.getInt("errCode");
        // Null unless errCode is 0.
        ProfileBean bean = null;

        if(errCode == 0){
            // getString gives the data object as JSON text; fastjson then fills ProfileBean
            // through its setters, including the nested user as a Fan.
            String data = jsonObject.getString("data");
            if(data == null) return null;
            bean = JSON.parseObject(data, ProfileBean.class);
            return bean;
        }
        return bean;
    }
}
