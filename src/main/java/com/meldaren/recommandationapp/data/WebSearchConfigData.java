/*
 * Names a search category and can restrict which source names it accepts.
 */
package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.ui.webview.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class WebSearchConfigData implements Serializable
{

    public String name;// 分类名
    public ArrayList<WebSearchConfigDataItem> source;

    /**
     * 判断是否为支持的类型，未配置来源时全部支持
     */
    public boolean isAviable(String category)
    {
        // A null source means no restriction, so every category passes; an empty list instead
        // rejects everything.
        if (source != null)
        {
            for (int i = 0; i < source.size(); i++)
            {
                // Linear scan; the first equal sourceName ends the search.
                if (StringUtils.isStringEqual(category, source.get(i).sourceName))
                {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    public class WebSearchConfigDataItem implements Serializable
    {
        public String sourceName;
    }

}
