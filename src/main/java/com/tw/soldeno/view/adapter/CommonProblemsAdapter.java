/*
 * Backs an expandable list in which the titles array fixes the order and number of groups. Each
 * title is also the key into the map that holds that group's answer list. Groups and children each
 * use a single TextView layout, recycled through convertView. Both collections are kept as the
 * references the caller passed, so the caller's later edits show once the list refreshes.
 */
package com.tw.soldeno.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tw.soldeno.R;

import java.util.List;
import java.util.Map;

/**
 * The common problems list: one group per question, in the order of titles, whose children are
 * the answers stored under that question's text.
 */
public class CommonProblemsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Map<String, List<String>> answers;
    private String[] titles;

    public CommonProblemsAdapter(Context context, Map<String, List<String>> answers, String[] titles) {
        this.context = context;
        this.answers = answers;
        this.titles = titles;
    }

    @Override
    public int getGroupCount() {
        return titles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every title must be a key in answers; for a missing key get returns null and this line
        // throws NullPointerException. A title mapped to an empty list gives a group with no
        // children.
        return answers.get(titles[groupPosition]).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles[groupPosition];
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return answers.get(titles[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only together with the group
        // id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while titles and the answer lists keep their
        // order.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_problems_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_problems_child, parent, false);
        }
        ((TextView) convertView).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
