/*
 * Serializable operation entry that sorts by discoverGroup alone.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;

public class FindOperateData implements Serializable, Comparable<FindOperateData> {

    public int id;

    public String iconImage;

    public String name;

    public String subTitle;

    public String url;

    public int discoverGroup;

    public int status;


    /**
     * Only discoverGroup is compared. For example, group 1 against group 3 gives -1, and two
     * entries in group 2 give 0 whatever their other fields hold.
     */
    @Override
    public int compareTo(FindOperateData operateData) {
        int ret = 0;
        if (discoverGroup < operateData.discoverGroup) {
            ret = -1;
        } else if (discoverGroup == operateData.discoverGroup) {
            ret = 0;
        } else if (discoverGroup > operateData.discoverGroup) {
            ret = 1;
        }
        return ret;
    }
}
