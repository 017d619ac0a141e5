package com.jalrovex.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * View-holder lookup: the children found under a row or root view are kept in a SparseArray
 * stored as that view's tag, so each id is searched for once per view.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A view whose tag is already something else is searched every time and its tag left alone.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        Object tag = view.getTag();
        if (tag != null && !(tag instanceof SparseArray)) {
            return (T) view.findViewById(id);
        }
        // Here the tag is either null or a SparseArray. A SparseArray tag set elsewhere is taken
        // as the holder.
        SparseArray<View> holder = (SparseArray<View>) tag;
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // Misses are not stored, so an id the view lacks is searched again on every call.
        if (child == null) {
            child = view.findViewById(id);
            if (child != null) {
                holder.put(id, child);
            }
        }
        // The cast to T is unchecked. Asking for the wrong view type throws ClassCastException in
        // the caller.
        return (T) child;
    }
}
