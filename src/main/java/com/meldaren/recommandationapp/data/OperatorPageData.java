/*
 * Serializable list of operator items, each with a name, two images, a description and a url.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class OperatorPageData implements Serializable {

    public ArrayList<OperatorItem> operateList;

    /**
     * A non-static inner class, so each item keeps a reference to its enclosing OperatorPageData,
     * and serializing an item also serializes that enclosing object.
     */
    public class OperatorItem implements Serializable {
        public String name;
        public String smallImage;
        public String bigImage;
        public String description;
        public String url;
    }
}
