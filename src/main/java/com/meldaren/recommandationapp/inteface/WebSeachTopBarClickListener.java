package com.meldaren.recommandationapp.inteface;

import android.view.View;

/**
 * Handlers for the top bar's back and found buttons, plus a URI setter.
 */
public interface WebSeachTopBarClickListener {

    /**
     * 返回按钮点击
     */
    public void backAction(View view);

    /**
     * 发现按钮点击
     * 
     * @param view
     */
    public void foundAction(View view);

    /**
     * 设置uri
     * @param uri
     */
    public void setUri(String uri);

}
