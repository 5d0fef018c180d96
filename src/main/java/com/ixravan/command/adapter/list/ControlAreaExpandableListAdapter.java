/*
 * Feeds a two-level ExpandableListView from a list of areas that is held by reference, not copied,
 * so the tree shows whatever that list contains when the view next asks. Counts, items and row
 * text are read straight from the list on each call. Ids are plain positions, and hasStableIds is
 * false, so the list view does not treat them as lasting item identities. Each row reuses the
 * recycled view when one is given and only sets the name text.
 */
package com.ixravan.command.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixravan.command.R;
import com.ixravan.command.bean.ControlPanelArea;

import java.util.List;

/**
 * Area tree: group i is areas.get(i), its children are that area's children, each shown by name.
 * Positions match the list passed in, so click listeners can index the same list.
 */
public class ControlAreaExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    private final List<ControlPanelArea> mAreas;

    public ControlAreaExpandableListAdapter(Context context, List<ControlPanelArea> areas) {
        mInflater = LayoutInflater.from(context);
        mAreas = areas;
    }

    @Override
    public int getGroupCount() {
        // With a null list the group count is 0, so no group position exists for the other methods
        // to be asked about.
        return mAreas == null ? 0 : mAreas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An area whose children field is null counts as having no children, so expanding it shows
        // nothing.
        List<ControlPanelArea.ChildrenBean> children = mAreas.get(groupPosition).children;
        return children == null ? 0 : children.size();
    }

    @Override
    public ControlPanelArea getGroup(int groupPosition) {
        return mAreas.get(groupPosition);
    }

    @Override
    public ControlPanelArea.ChildrenBean getChild(int groupPosition, int childPosition) {
        // There is no null check here because the list view only asks for child positions below
        // getChildrenCount, which is 0 when children is null.
        return mAreas.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since the first child of every group is 0; they are only
        // unique together with the group position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // false tells the list view that an id may not name the same item after a data change,
        // because ids here are just positions.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A view is inflated only when no recycled view is given; a recycled view came from this
        // same method, so it already holds the group text view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_expandable_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_expandable_group)).setText(getGroup(groupPosition).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_expandable_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_expandable_child))
                .setText(getChild(groupPosition, childPosition).name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // true lets clicks on child rows reach the list's child click listener.
        return true;
    }
}
