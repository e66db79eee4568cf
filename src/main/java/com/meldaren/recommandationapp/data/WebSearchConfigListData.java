/*
 * Serializable wrapper around a list of WebSearchConfigData entries.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class WebSearchConfigListData implements Serializable
{

    public ArrayList<WebSearchConfigData> list;
}
