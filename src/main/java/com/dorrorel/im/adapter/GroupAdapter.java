/*
 * Backs an alphabetical group list with the same letter-header scheme as the friend list. Each row
 * is a header above an inflated list_goup_item, and the header shows only on the first row with
 * that starting character. The rest of the row is filled by AtomTool from the IM_Group itself.
 * Before that, getView writes the display strings into the group's groupInfo and gid fields.
 */
package com.dorrorel.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorrorel.im.R;
import com.dorrorel.im.model.IM_Group;
import com.lib.atom.control.service.AtomTool;

import java.util.List;

/**
 * 按字母排好序的传送门列表：每个字母（"☆"、A-Z、"#"）的第一行上方显示该字母。
 * 分组以 sortLetters 的首字符的字符码作为 section。
 */
public class GroupAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private LayoutInflater listContainer;
    /**
     * Replaced as a whole by updateListView and read directly by every lookup, so it must not be
     * null.
     */
    private List<IM_Group> item;

    public GroupAdapter(Context context, List<IM_Group> item) {
        super();
        this.context = context;
        this.item = item;
        this.listContainer = LayoutInflater.from(context);
    }

    /**
     * 换成新的数据并刷新列表。
     */
    public void updateListView(List<IM_Group> list) {
        // The list is kept by reference, not copied, before the refresh.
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
        // A row is built only when there is none to reuse. Reused rows get their header back from
        // the tag.
        if (convertView == null) {
            // 字母标题 + list_goup_item 的一行
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            listItemView = new ListItemView();
            listItemView.tvLetter = createLetterView();
            layout.addView(listItemView.tvLetter, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(listContainer.inflate(R.layout.list_goup_item, layout, false));
            layout.setTag(listItemView);
            convertView = layout;
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        IM_Group group = item.get(position);

        // 该字母的第一行显示字母标题
        int section = getSectionForPosition(position);
        // Example: groups starting with ☆, A, A get headers at positions 0 and 1 only, because
        // position 2 has section 65, which first appears at 1.
        if (section != -1 && position == getPositionForSection(section)) {
            listItemView.tvLetter.setVisibility(View.VISIBLE);
            listItemView.tvLetter.setText(group.getSortLetters());
        } else {
            // Hiding it clears a header left over from the row's last position.
            listItemView.tvLetter.setVisibility(View.GONE);
        }

        // These setters change the model objects in the list, not just the views. groupInfo is
        // rebuilt from groupName and userNum, so "Dev" with 12 members gives "Dev(12)". gid is
        // rebuilt from the id, so binding the same row again gives the same text.
        group.setGroupInfo(group.getGroupName() + "(" + group.getUserNum() + ")");
        group.setGid("传送门ID:" + group.getId());
        // This runs after the two setters so AtomTool sees the new text. It receives the whole row
        // layout, header included.
        AtomTool.get().setMViewValues(convertView, group);
        return convertView;
    }

    /**
     * 字母标题。
     */
    private TextView createLetterView() {
        TextView letter = new TextView(context);
        // 10dp sideways and 4dp up and down are converted to pixels for this screen's density.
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
        // The header group is the char code of the first letter, for example 'A' gives 65. Rows
        // with no letters get -1 and no header.
        return letters.charAt(0);
    }

    /**
     * 该分组第一次出现的位置，没有则为 -1。
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top that returns the first match.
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
     * Holds only the header, because AtomTool fills the rest of the row from the whole view.
     */
    public final class ListItemView {
        public TextView tvLetter;
    }
}
