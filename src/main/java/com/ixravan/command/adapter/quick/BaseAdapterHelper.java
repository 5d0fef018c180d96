package com.ixravan.command.adapter.quick;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One list row: inflates its layout once, keeps found child views by id, and is stored as the
 * row view's tag so a recycled row reuses it with the new position.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final int layoutId;
    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * Returns the helper of convertView, or a new one with a newly inflated row when convertView is
     * null or was inflated from another layout. The position is always updated.
     */
    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
                                        int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
            if (helper.layoutId == layoutId) {
                helper.position = position;
                return helper;
            }
        }
        return new BaseAdapterHelper(context, parent, layoutId, position);
    }

    /**
     * The child view with the given id, typed as the caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Sets the text of a TextView; null shows as empty.
     */
    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * The adapter position this row currently shows.
     */
    public int getPosition() {
        return position;
    }

    View getConvertView() {
        return convertView;
    }
}
