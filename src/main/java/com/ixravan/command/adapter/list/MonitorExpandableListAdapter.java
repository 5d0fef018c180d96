/*
 * Feeds a two-level ExpandableListView from a list of camera groups, held by reference rather than
 * copied, so later changes to that list show when the view next asks. Each count, item and label
 * is read through the bean getters at call time. Ids are positions only, and stable ids are off.
 * Group rows and child rows use separate layouts and are recycled through convertView, with only
 * the name text rebound.
 */
package com.ixravan.command.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixravan.command.R;
import com.ixravan.command.bean.VideoMonitor;

import java.util.List;

/**
 * Camera tree: group i is monitors.get(i), its children are that group's cameras, each shown by
 * name. Positions match the list passed in, so click listeners can index the same list.
 */
public class MonitorExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    private final List<VideoMonitor> mMonitors;

    public MonitorExpandableListAdapter(Context context, List<VideoMonitor> monitors) {
        mInflater = LayoutInflater.from(context);
        mMonitors = monitors;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so none of the other lookups is ever asked for a
        // position.
        return mMonitors == null ? 0 : mMonitors.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children is null reports no children, so its child methods are never
        // reached.
        List<VideoMonitor.ChildrenBean> children = mMonitors.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public VideoMonitor getGroup(int groupPosition) {
        return mMonitors.get(groupPosition);
    }

    @Override
    public VideoMonitor.ChildrenBean getChild(int groupPosition, int childPosition) {
        // This is not null-checked because it is only called for child positions below
        // getChildrenCount.
        return mMonitors.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index within its group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view was inflated from the same group layout by this method, so its text
            // view can be looked up without checks.
            convertView = mInflater.inflate(R.layout.item_expandable_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_expandable_group)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_expandable_child, parent, false);
        }
        // A null entry inside the children list is shown as an empty name instead of throwing.
        VideoMonitor.ChildrenBean child = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_expandable_child)).setText(child == null ? "" : child.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows must be selectable for the list's child click listener to fire.
        return true;
    }
}
