/*
 * Backs an alphabetical friend list. Each row is a letter header stacked above an inflated friend
 * row. The header shows only on the first row whose sortLetters starts with that character. The
 * section methods work on raw char codes, so the headers group correctly only when the list is
 * already sorted with equal first characters next to each other. Avatars load through ImagesUtil
 * with a default icon, and female users' names are drawn in pink.
 */
package com.dorrorel.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorrorel.im.R;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ImagesUtil;

import java.util.List;

/**
 * 按字母排好序的好友列表：每个字母（"☆"、A-Z、"#"）的第一行上方显示该字母。
 * 分组以 sortLetters 的首字符的字符码作为 section。
 */
public class FriendMemberListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private LayoutInflater listContainer;
    /**
     * Replaced as a whole by updateListView. Every lookup reads it directly, so it must not be
     * null.
     */
    private List<IM_Users> item;
    /**
     * One loader shared by all rows.
     */
    private ImagesUtil imaUtil;

    public FriendMemberListAdapter(Context context, List<IM_Users> item) {
        super();
        this.context = context;
        this.item = item;
        this.listContainer = LayoutInflater.from(context);
        imaUtil = new ImagesUtil();
    }

    /**
     * 换成新的数据并刷新列表。
     */
    public void updateListView(List<IM_Users> list) {
        // The list is kept by reference, so later changes the caller makes to it appear after the
        // next refresh.
        this.item = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        // A row is built only when there is none to reuse. The holder stored as its tag lets a
        // reused row skip the findViewById calls.
        if (convertView == null) {
            // 字母标题 + list_friend_request 的一行
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            listItemView = new ListItemView();
            listItemView.tvLetter = createLetterView();
            layout.addView(listItemView.tvLetter, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View row = listContainer.inflate(R.layout.list_friend_request, layout, false);
            layout.addView(row);
            listItemView.ivUser = (ImageView) row.findViewById(R.id.iv_user);
            listItemView.tvUser = (TextView) row.findViewById(R.id.username);
            layout.setTag(listItemView);
            convertView = layout;
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        IM_Users user = item.get(position);

        // 该字母的第一行显示字母标题
        int section = getSectionForPosition(position);
        // Example: with sortLetters A, A, B at positions 0 to 2, position 1 has section 65, whose
        // first position is 0, so its header hides. Position 2 has section 66, which is first
        // found at 2, so "B" shows. A row with no letters gets -1 and no header.
        if (section != -1 && position == getPositionForSection(section)) {
            listItemView.tvLetter.setVisibility(View.VISIBLE);
            listItemView.tvLetter.setText(user.getSortLetters());
        } else {
            // The header must be hidden here because a reused row may still show the header from
            // its last position.
            listItemView.tvLetter.setVisibility(View.GONE);
        }

        // 没有头像时显示默认头像（同时取消复用行上未完成的加载）
        imaUtil.Load(user.getPortrait(), listItemView.ivUser, R.drawable.icon_male, 100);

        listItemView.tvUser.setText(user.getUsername());
        // Only the exact text "女" turns the name pink, and anything else, including null, stays
        // black. The color is set on every bind so that a reused row does not keep the pink.
        listItemView.tvUser.setTextColor("女".equals(user.getSex()) ? Color.parseColor("#E84D95") : Color.BLACK);
        return convertView;
    }

    /**
     * 字母标题。
     */
    private TextView createLetterView() {
        TextView letter = new TextView(context);
        // 10dp sideways and 4dp up and down are converted for the screen density, so at density
        // 2.0 they become 20 and 8 pixels.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        int v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        letter.setPadding(h, v, h, v);
        letter.setBackgroundColor(Color.parseColor("#EEEEEE"));
        letter.setTextColor(Color.parseColor("#666666"));
        letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return letter;
    }

    /**
     * 该行所属的分组：sortLetters 首字符的字符码，没有字母时为 -1。
     */
    @Override
    public int getSectionForPosition(int position) {
        String letters = item.get(position).getSortLetters();
        if (letters == null || letters.length() == 0) {
            return -1;
        }
        // The char widens to its code, so 'A' gives 65 and '☆' gives 9734.
        return letters.charAt(0);
    }

    /**
     * 该分组第一次出现的位置，没有则为 -1。
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each header check in getView can walk the whole list
        // once.
        for (int i = 0; i < getCount(); i++) {
            String letters = item.get(i).getSortLetters();
            if (letters != null && letters.length() > 0 && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 分组直接用字符码表示，没有分组数组。
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Holds the three views that getView fills again on each bind.
     */
    public final class ListItemView {
        public TextView tvLetter;
        public ImageView ivUser;
        public TextView tvUser;
    }
}
