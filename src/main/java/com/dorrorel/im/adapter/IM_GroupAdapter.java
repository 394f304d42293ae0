/*
 * Supplies list rows for IM_Group models, reusing recycled row views. Before binding, getView
 * writes two display fields into each model, the name with its member count and a prefixed id,
 * then has AtomTool copy the model's values onto the row.
 */
package com.dorrorel.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrorel.im.R;
import com.dorrorel.im.model.IM_Group;
import com.lib.atom.control.ATextView;
import com.lib.atom.control.service.AtomTool;

import java.util.List;

public class IM_GroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater listContainer;
    private List<IM_Group> item;

    public IM_GroupAdapter(Context context, List<IM_Group> item) {
        super();
        this.context = context;
        this.item = item;
        this.listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ListItemView listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.list_goup_item, null);
            listItemView.tv_id = (ATextView) convertView.findViewById(R.id.tv_id);
            convertView.setTag(listItemView);
        }

        // A name of Chat with userNum 5 gives Chat(5); the value is recomputed on every bind, so
        // later count changes show.
        item.get(position).setGroupInfo(item.get(position).getGroupName() + "(" + item.get(position).getUserNum() + ")");
        item.get(position).setGid("传送门ID:"+item.get(position).getId());
        // Must follow both setters; rebinding on every call overwrites whatever a recycled row
        // showed before.
        AtomTool.get().setMViewValues(convertView, item.get(position));
        return convertView;
    }

    public final class ListItemView {
        public ATextView tv_id;
    }
}
