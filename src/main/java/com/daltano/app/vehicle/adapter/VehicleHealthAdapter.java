/*
 * Shows vehicle-health entries as an expandable list with one text row per group and one per
 * child. The list of group models sets the group order, and each child list is looked up in the
 * map by its group model. Group rows also show an up or down chevron for their expanded state. Row
 * views are recycled when Android passes one back, and are inflated otherwise.
 */
package com.daltano.app.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.daltano.app.vehicle.model.VehicleHealthModel;
import com.vehicle.app.vd.R;

import java.util.HashMap;
import java.util.List;

public final class VehicleHealthAdapter extends BaseExpandableListAdapter {
    /**
     * Keyed by the group model objects themselves, so lookups use VehicleHealthModel's equals and
     * hashCode. Every element of groups needs an entry here, otherwise get returns null and
     * getChildItem and getChildrenCount throw NullPointerException.
     */
    private HashMap<VehicleHealthModel, List<VehicleHealthModel>> childrenByGroup;
    private Context context;
    private List<VehicleHealthModel> groups;

    public VehicleHealthAdapter(Context context, List<VehicleHealthModel> groups, HashMap<VehicleHealthModel, List<VehicleHealthModel>> childrenByGroup) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }

    public final boolean hasStableIds() {
        return false;
    }

    public final VehicleHealthModel getChildItem(int groupPosition, int childPosition) {
        return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are just positions, which fits hasStableIds returning false: an id stays tied to a
     * position even when the data at that position changes.
     */
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = getChildItem(groupPosition, childPosition).getName();
        if (convertView == null) {
            // Only inflated when no recycled view is offered, and inflated with a null parent, so
            // the root's layout params in the child layout are not applied against the list.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_vehicle_health_child, null);
        }
        ((TextView) convertView.findViewById(R.id.expandedListItem)).setText(childText);
        return convertView;
    }

    public final int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
    }

    private VehicleHealthModel getGroupItem(int position) {
        return this.groups.get(position);
    }

    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    public final int getGroupCount() {
        return this.groups.size();
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupText = getGroupItem(groupPosition).getName();
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_vehicle_health_group, null);
        }
        ((TextView) convertView.findViewById(R.id.listTitle)).setText(groupText);
        // The group view may be recycled from a group in the other state, so both branches must
        // set the icon text every time.
        if (isExpanded) {
            ((TextView) convertView.findViewById(R.id.tv_icon_right)).setText(R.string.icon_up_arrow_chevron);
        } else {
            ((TextView) convertView.findViewById(R.id.tv_icon_right)).setText(R.string.icon_down_arrow_chevron);
        }
        return convertView;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The untyped overrides the list widget calls pass through to the typed helpers.
     */
    public final Object getGroup(int i) {
        return getGroupItem(i);
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }
}
