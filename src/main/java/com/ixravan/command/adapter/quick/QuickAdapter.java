/*
 * Specialises the generic list adapter to use BaseAdapterHelper as its row holder, choosing for
 * each row between one fixed layout and a layout supplied by a MultiItemTypeSupport.
 */
package com.ixravan.command.adapter.quick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {


    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public QuickAdapter(Context context, ArrayList<T> data, MultiItemTypeSupport<T> multiItemSupport) {
        super(context, data, multiItemSupport);
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        // When multi-type support is set, the row's layout comes from it, based on the item at
        // this position, so data must hold an entry there; otherwise the single layoutResId is
        // used.
        if (mMultiItemSupport != null) {
            return BaseAdapterHelper.get(context, convertView, parent,
                    mMultiItemSupport.getLayoutId(position, data.get(position)), position);
        }

        return BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
    }

    public List<T> getDataList() {
        return data;
    }
}
