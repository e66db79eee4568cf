/*
 * Serializable holder for one web search result: a name, an image list and the raw data.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchFromWebData implements Serializable
{

    public ArrayList<String> image;
    public String name;
    public String originalData;// 原始数据

}
