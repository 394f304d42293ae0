/*
 * Shows a list of messages passed in through the launching Intent and lets the user open one.
 * Tapping a row removes every message that shares the tapped message's TalkInfo.TAId and sends a
 * SetRead request for each one removed. It then opens FriendMyDetailAct with the tapped message.
 * The adapter and the click handler both read mMsgList, so that field is the state they share.
 * When the activity resumes with the list emptied it closes itself, and finish reports RESULT_OK
 * to the caller.
 */
package com.dorrorel.im.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.im.R;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.Message;
import com.dorrorel.im.tools.NoDoubleClickUtil;
import com.lidroid.xutils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class MessageAct extends BaseActivity{
    /**
     * Replaced in onCreate by the Intent extra "mMsgList"; from then on the adapter and the click
     * handler both work on that list.
     */
    private List<Message> mMsgList = new ArrayList<>();
    private LinearLayout mBack;
    private ListView mList;
    /**
     * Row view fields below are reassigned on every getView call, so they only ever point at the
     * most recently built row.
     */
    private ImageView mUserImg;
    private ImageView mImage;
    private TextView mName;
    private EmojiconTextView mContent;
    private TextView mDate;
    private MsgAdapter msgAdapter;

    private TextView tvEmpty;
    /**
     * One HttpUtils instance is shared by all SetRead requests sent from msgRead.
     */
    private HttpUtils utils = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_message);
        mList = (ListView) findViewById(R.id.mList);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        mBack = (LinearLayout) findViewById(R.id.back);
        mBack.setEnabled(true);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        msgAdapter = new MsgAdapter();
        mList.setAdapter(msgAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!NoDoubleClickUtil.getInstatnce().isClicked(view)){
                    List<Message> tempList = new ArrayList<Message>();

                    // The tapped message is read before anything is removed, because removal
                    // shifts positions; it is still the object passed to the detail screen.
                    Message message = mMsgList.get(position);
                    // Example: with A(TAId 5), B(7), C(5), tapping A posts SetRead for the MHIds
                    // of A and C and leaves only B. Comparing longValue matches distinct Long
                    // objects that hold equal values.
                    for(int i = 0; i < mMsgList.size(); i++){
                        Message msg = mMsgList.get(i);
                        if(msg.TalkInfo.TAId.longValue() == message.TalkInfo.TAId.longValue()){
                            msgRead(msg.MHId);
                            tempList.add(msg);
                        }
                    }
                    // Removal happens after the loop, so the indices used inside the loop stay
                    // valid while it runs.
                    mMsgList.removeAll(tempList);
                    msgAdapter.notifyDataSetChanged();

                    Intent intent = new Intent(MessageAct.this, FriendMyDetailAct.class);
                    // Marks the detail screen as opened from this message list.
                    intent.addFlags(FriendMyDetailAct.MESSAGE_ENTRY);
                    intent.putExtra("msg", message);
                    startActivity(intent);
                }
            }
        });
        mMsgList = (List<Message>) getIntent().getSerializableExtra("mMsgList");
        // An empty list shows tvEmpty instead of the ListView.
        if (mMsgList.isEmpty()) {
            mList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (msgAdapter != null) {
            // After returning from the detail screen, the activity closes once taps have emptied
            // the list; otherwise it redraws the remaining rows.
            if(mMsgList.size() == 0){
                finish();
            } else {
                msgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rows come straight from mMsgList, and each item id is simply its position.
     */
    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View inflate = getLayoutInflater().inflate(R.layout.i_message, null);
            mUserImg = (ImageView) inflate.findViewById(R.id.mUserImg);
            mImage = (ImageView) inflate.findViewById(R.id.mImage);
            mName = (EmojiconTextView) inflate.findViewById(R.id.mName);
            mContent = (EmojiconTextView) inflate.findViewById(R.id.mContent);
            mDate = (TextView) inflate.findViewById(R.id.mDate);

            final Message message = mMsgList.get(position);

            // TPicPath holds image paths separated by '|', which is escaped because split takes a
            // regex. Example: "a.jpg|b.jpg" gives images[0] "a.jpg", shown with
            // AppConstant.IMAGE_URL in front. An empty TPicPath yields [""], so the default image
            // is shown.
            final String[] images = message.TPicPath.split("\\|");
            // The portrait is loaded as a complete URL; without one the default avatar drawable is
            // used.
            if (message.portrait != null && !TextUtils.isEmpty(message.portrait)) {
                Picasso.with(MessageAct.this)
                        .load(message.portrait)
                        .into(mUserImg);
            } else {
                mUserImg.setImageResource(R.drawable.friend_avatar);
            }
            if (images != null && images[0] != null && !TextUtils.isEmpty(images[0])) {
                Picasso.with(MessageAct.this).load(AppConstant.IMAGE_URL + images[0]).into(mImage);
            } else {
                mImage.setImageResource(R.drawable.image_default);
            }

            mName.setText(message.username);
            // Comment is stored Base64-encoded; PublishAct encodes published text with
            // Base64Util.encode in the same way.
            mContent.setText(Base64Util.decode(message.Comment));
            mDate.setText(message.CreateTime);

            return inflate;
        }
    }
    private Runnable refreshData = new Runnable() {
        @Override
        public void run() {
            mMsgList.remove(android.R.id.message);
            msgAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Posts Type SetRead with the message's MHId. The response is only logged, and the click
     * handler removes rows without waiting for it.
     */
    private void msgRead(String id) {
        RequestParams param = new RequestParams();
        param.addBodyParameter("Type", "SetRead");
        param.addBodyParameter("MHId", id);
        utils.send(HttpRequest.HttpMethod.POST,
                AppConstant.API_URL,
                param,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("msgRead : result--->", responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("msgRead:error--->", error.toString());
                    }
                }
        );
    }

    @Override
    public void finish() {
        // Set on every close, including the back button and the automatic close in onResume, so
        // the caller always gets RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }
}
