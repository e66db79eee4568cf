package com.meldaren.recommandationapp.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds child views of a list item and remembers them in the item's tag, so a recycled item does
 * not search its hierarchy again. Items whose tag already holds something else (for example a
 * view holder) are searched on every call and their tag is left alone.
 */
public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        Object tag = convertView.getTag();
        if (tag != null && !(tag instanceof SparseArray)) {
            return (T) convertView.findViewById(id);
        }
        SparseArray<View> viewHolder = (SparseArray<View>) tag;
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
