/*
 * Supplies list rows for IM_Users models, each showing a portrait and a name. Each getView call
 * inflates a new row and loads the portrait through ImagesUtil, or falls back to a default
 * drawable. It then writes a showId into the model depending on whether the stored current user is
 * VIP, colours the name by sex, and finally lets AtomTool bind the model's values onto the row.
 */
package com.dorrorel.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.dorrorel.im.R;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.ImagesUtil;
import com.lib.atom.control.service.AtomTool;

import java.util.List;

public class FriendRequestAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
    private List<IM_Users> item;
    private ImagesUtil imaUtil;
    ImageCache Cache = CacheManager.getImageCache();

    public FriendRequestAdapter(Context context, List<IM_Users> item) {
        super();
        this.context = context;
        this.item = item;
        this.listContainer = LayoutInflater.from(context);
        imaUtil=new ImagesUtil();
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the IM_Users element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on each call, so no recycled image or
        // colour carries over.
        ListItemView listItemView = new ListItemView();
        convertView = listContainer.inflate(R.layout.list_friend_request, null);
        listItemView.ivUser = (ImageView) convertView.findViewById(R.id.iv_user);
        listItemView.tvUser = (TextView) convertView.findViewById(R.id.username);
        convertView.setTag(listItemView);

        // getPortrait must not be null; an empty string shows the default icon instead of loading
        // an image.
        if (item.get(position).getPortrait().length() > 0) {
            listItemView.ivUser.setTag(item.get(position).getPortrait());
            listItemView.ivUser.setTag(item.get(position).getPortrait());
            imaUtil.Load(item.get(position).getPortrait(),listItemView.ivUser,R.drawable.icon_male,100);
        }else {
            listItemView.ivUser.setBackgroundResource(R.drawable.icon_male);}

        // Reads the stored user once per row. A VIP value of "1" shows the phone; otherwise the id
        // is "80" plus the user code, so 123 gives 80123. The value is written into the shared
        // list element.
        if (getUser().getVIP().equals("1"))
            item.get(position).setShowId(item.get(position).getPhone());
        else
            item.get(position).setShowId("80" + item.get(position).getUserCode());

        listItemView.tvUser.setText(item.get(position).getUsername());
        listItemView.tvUser.setTextColor(item.get(position).getSex().equals("女") ? Color.parseColor("#E84D95") : Color.BLACK);

        // Runs last so the showId set above is included in what is bound.
        AtomTool.get().setMViewValues(convertView, item.get(position));
        return convertView;
    }

    public final class ListItemView {
        public ImageView ivUser;
        public TextView tvUser;
    }

    public IM_Users getUser() {
        return ImUtils.getLocalModel(context, IM_Users.class, AppConstant.APP_USER);
    }
}
