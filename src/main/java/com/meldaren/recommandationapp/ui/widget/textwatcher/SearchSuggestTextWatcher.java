/*
 * Watches an edit field and turns each real change of its text into a suggestion request over
 * FusionBus. The request carries the session token, the quoted and URL-encoded keyword and, if
 * set, a category. When a reply arrives, it is used only if its keyword still matches the latest
 * text in mSearchText. The server results are de-duplicated, and matching installed apps can be
 * added, before a copy goes to the listener. Installed apps are loaded on a background thread at
 * construction, so app matches only appear once that load has finished. Changing the category
 * re-runs the search for the current text.
 */
package com.meldaren.recommandationapp.ui.widget.textwatcher;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.meldaren.recommandationapp.app.AppInfo;
import com.meldaren.recommandationapp.app.AppInfoManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.SuggestionData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.entity.EntitySuggestionMessage;
import com.meldaren.recommandationapp.util.config.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchSuggestTextWatcher implements TextWatcher {
    private final Context mContext;
    private String mSearchText;
    private String mCategory;
    private final OnSuggestionResultListener mListener;
    /**
     * When false, only the first three distinct server results are kept, compared with equals;
     * when true, every result is kept, de-duplicated by getId.
     */
    private boolean mNeedCache = true;
    private boolean mNeedApp = true;
    /**
     * Starts empty and is swapped for the installed-app list by the constructor's thread; until
     * then no app entries can match.
     */
    private List<AppInfo> mLocalAppInfos = new ArrayList<AppInfo>();
    
    public interface OnSuggestionResultListener {
        void onSuggestResult(ArrayList<SuggestionData> ret);
        
        void onTexChange(String text);
    }

    /**
     * 构造函数
     * 
     * @param context
     *            {@link Context}
     * @param listener
     *            {@link OnSuggestionResultListener}
     */
    public SearchSuggestTextWatcher(Context context, String category,
            OnSuggestionResultListener listener, boolean cache, boolean needApp) {
        mContext = context;
        mCategory = category;
        mListener = listener;
        mNeedApp = needApp;
        mNeedCache = cache;
        if (mNeedApp) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppInfoManager manager = new AppInfoManager(context);
                    mLocalAppInfos = manager.getAppInfo();
                }
            }).start();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * 设置搜索分类
     * 
     * @param category
     */
    public void setSearchCategory(String category) {
        mCategory = category;
        // Re-queries with the last text the user typed, so the suggestions follow the new
        // category.
        triggerSearch(mSearchText);
    }
 
    /**
     * An empty keyword sends no request and tells the listener null instead; otherwise the reply
     * is handled in the callback below.
     */
    private void triggerSearch(final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            EntitySuggestionMessage mes = new EntitySuggestionMessage(
                    NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
            mes.setParam("token", AppPrefs
                    .getInstance(mContext).getSessionId());
            try {
                // The keyword is trimmed and wrapped in double quotes before encoding, so " ab c "
                // is sent as %22ab+c%22.
                mes.setParam("q", URLEncoder
                        .encode("\"" + keyword.trim() + "\"", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(mCategory)) {
                mes.setParam("category", mCategory);
            }
            mes.setFusionCallBack(new JianjianFusionCallBack(mContext, false) {
                @SuppressWarnings("unchecked")
                @Override
                public void onFinish(FusionMessage message) {
                    super.onFinish(message);
                    // Drops stale replies: if "a" was sent and the text is now "ab", the reply for
                    // "a" is ignored. The compare uses the untrimmed text.
                    if (!TextUtils.equals(keyword, mSearchText)) {
                        return;
                    }
                    try {
                        ArrayList<SuggestionData> ret = new ArrayList<SuggestionData>();
                        ArrayList<SuggestionData> dataList = 
                                (ArrayList<SuggestionData>) message.getResponseData();
                        if (!mNeedCache) {
                            // Stops at three entries, so later duplicates or extras are never
                            // looked at.
                            for (int i = 0; i < dataList.size() && ret.size() < 3; i++) {
                                SuggestionData tmp = dataList.get(i);
                                if (!ret.contains(tmp)) {
                                    ret.add(tmp);
                                }
                            }
                        } else {
                            ArrayList<SuggestionData> allRet = dataList;
                            // Keeps the first entry for each id and drops later ones with the same
                            // id, with no limit on the count.
                            for (SuggestionData tmp : allRet) {
                                boolean isContain = false;
                                for (int i = 0; i < ret.size(); i++) {
                                    if (ret.get(i).getId() == tmp.getId()) {
                                        isContain = true;
                                        break;
                                    }
                                }
                                if (!isContain) {
                                    ret.add(tmp);
                                }
                            }
                        }
                        // Installed apps are matched in both modes; the listener gets them after
                        // the server's suggestions.
                        if (mNeedApp) {
                            // 添加应用程序匹配项
                            int appSize = mLocalAppInfos.size();
                            // Apps are added only while fewer than three suggestions exist, so if
                            // the server gave 2, at most 1 app is added, and with 3 or more none
                            // are. The label match is case-sensitive and uses the untrimmed
                            // keyword.
                            for (int i = 0; i < appSize && ret.size() < 3; i++) {
                                AppInfo tmpInfo = mLocalAppInfos.get(i);
                                if (tmpInfo != null
                                        && tmpInfo
                                                .getLabel()
                                                .contains(keyword)) {
                                    // Each matching app becomes a suggestion with its icon,
                                    // package name and label, tagged with the fixed app category.
                                    SuggestionData data = new SuggestionData();
                                    data.setIconDrawable(tmpInfo.getIcon());
                                    data.setPackageName(tmpInfo.getPackageName());
                                    data.setName(tmpInfo.getLabel());
                                    data.setCategoryId(10003L);
                                    data.setCategory("应用");
                                    ret.add(data);
                                }
                            }
                        }
                        if (mListener != null) {
                            // The listener gets its own copy of the list.
                            mListener.onSuggestResult(new ArrayList<SuggestionData>(ret));
                        }
                    } catch (Exception e) {
                        Logger.e("BraleNex", e.getMessage());
                    }
                }
            });
            FusionBus.getInstance(mContext).sendMessage(mes);
        } else {
            mListener.onSuggestResult(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
        String text = s.toString();
        // Only a change in the text starts a request, so repeated callbacks with the same text do
        // not send duplicates.
        if (!TextUtils.equals(mSearchText, text)) {
            mSearchText = text;
            triggerSearch(text);
        }
       
    }



    @Override
    public void afterTextChanged(Editable s) {
        // Passes the full text on after every edit, even when no new search was started.
        mListener.onTexChange(s.toString());
    }
}
