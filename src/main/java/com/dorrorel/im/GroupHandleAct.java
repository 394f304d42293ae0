/*
 * Offers actions on one group chat, identified by the group_id and group_name extras: viewing
 * members, toggling message reminders, clearing history and leaving the group. On start it asks
 * RongIM for the group's notification status and stores the opposite status in notifiStatus, which
 * modifyStatus later applies, so each tap flips the setting. Leaving posts a QuitGroup request
 * through DataService. When the reply status is Success, the screen broadcasts
 * BroadcastValue.ADDGROUP so GroupsActivity reloads, and then it closes.
 */
package com.dorrorel.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.tools.ImUtils;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpException;

public class GroupHandleAct extends BaseActivity{

    /**
     * Defaults to 0 when the intent has no group_id; it is sent to RongIM as a string, so 0
     * becomes "0".
     */
    private int groupId;
    @ViewInject(R.id.mMsgStatus)
    private TextView mMsgStatus;
    private DataService dataservice;
    private String groupName;
    /**
     * Raw value of the status that RongIM reports; the code treats 0 as reminders off and any
     * other value as reminders on.
     */
    private int isOpenMsg;
    /**
     * Null until the first status callback arrives; after that it holds the status the next toggle
     * will apply, which is the opposite of the current one.
     */
    private Conversation.ConversationNotificationStatus notifiStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_group_handle);
        initBar();
        titleBar.setTitle("传送门操作");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        groupId=getIntent().getIntExtra("group_id",0);
        groupName=getIntent().getStringExtra("group_name");
        dataservice=new DataService(this);
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, ""+groupId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                     // A status of 0 is saved locally as shake "0", and the next toggle is set to
                     // NOTIFY; any other value saves "1" and prepares DO_NOT_DISTURB.
                     isOpenMsg=conversationNotificationStatus.getValue();
                    if ( isOpenMsg==0) {
                        ImUtils.setLoaclStr(GroupHandleAct.this, "shake", "0");
                        mMsgStatus.setText("开启传送门消息提醒");
                        notifiStatus=Conversation.ConversationNotificationStatus.NOTIFY;
                    } else{
                        ImUtils.setLoaclStr(GroupHandleAct.this, "shake", "1");
                        mMsgStatus.setText("关闭传送门消息提醒");
                        notifiStatus=Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                    }
            }

            // A failed lookup changes neither the label nor the local shake flag.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @OnClick({R.id.mGroupUser,R.id.mLayMsg,
            R.id.mLayDeleteMsg,R.id.mExitGroup})
    public void itemClick(View view){
        switch (view.getId()){
            case R.id.mGroupUser:
                // Moral is stored as a string and parsed here; for example, "99" shows the toast,
                // while "100" opens OptionGropuAct with the same group extras.
                String fen=getLocalUser().getMoral();
                if (Integer.parseInt(fen)<100){
                    showToast("经验够100才能查看传送门成员");
                }else {
                    Intent  intent=new Intent(GroupHandleAct.this,OptionGropuAct.class);
                    intent.putExtra("group_id",groupId);
                    intent.putExtra("group_name",groupName);
                    startActivity(intent);
                }

                break;
            case R.id.mLayMsg://切换消息提醒
                // Applies the status prepared by the last status callback; the label and flag
                // change only after RongIM confirms the change.
                modifyStatus();


                break;

            case R.id.mLayDeleteMsg://删除消息
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("警告");
                builder.setMessage("确定删除群消息记录？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when the positive button is pressed, clearing the stored
                        // history of this group conversation and reporting the outcome in a toast.
                        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, ""+groupId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                showToast("消息清除成功");

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                showToast("消息清除失败");

                            }
                        });
                    }
                });
                // A null listener makes Cancel just close the dialog without clearing anything.
                builder.setNegativeButton("取消", null);
                builder.show();
                break;

            case R.id.mExitGroup://离开群组
                quitGroup();
                break;

        }
    }

    private void modifyStatus() {
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, ""+groupId, notifiStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // Uses the same mapping as onCreate, applied to the status RongIM returns, so
                // notifiStatus flips again for the next tap; for example, a confirmed non-zero
                // status prepares DO_NOT_DISTURB.
                if (conversationNotificationStatus.getValue()==0) {
                    ImUtils.setLoaclStr(GroupHandleAct.this, "shake", "0");
                    mMsgStatus.setText("开启传送门消息提醒");
                    notifiStatus=Conversation.ConversationNotificationStatus.NOTIFY;

                }else{
                    ImUtils.setLoaclStr(GroupHandleAct.this, "shake", "1");
                    mMsgStatus.setText("关闭传送门消息提醒");
                    notifiStatus=Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToast("状态修改失败");
            }
        });
    }
    private void quitGroup(){
        // Request fields are the action QuitGroup, the local user's phone as MyUserId, and the
        // group id as a string.
        param=new HashMap<>();
        param.put("Type","QuitGroup");
        param.put("MyUserId",getLocalUser().getPhone());
        param.put("GroupId",groupId+"");
        // String.class makes the callback receive the raw reply text, which ImUtils then parses
        // twice below.
        dataservice.postData(new quitGroupCaaBack(String.class),param);
    }

    class  quitGroupCaaBack extends DataCallBack<String>{

        public quitGroupCaaBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            // The message text decides which toast is shown, while only the status field decides
            // whether the screen closes.
            String stutes = ImUtils.getStutes(result);
            String message="";
            IM_Result ir=ImUtils.getIM_Result(result);
            // Only this exact English reply, trailing space included, is replaced with the local
            // message; any other msg is shown as received.
            if(ir.getMsg().equals("Quit Group Success! ")){
                message="退出群组成功!";
                showToast(message);
            }else{
                message=ir.getMsg();
                showToast(message);
            }
            // The ADDGROUP broadcast lets GroupsActivity reload its list before this screen
            // finishes.
            if(stutes.equals("Success")){
                SendBroadcast();
                finish();
            }


        }

        @Override
        public void onFail(HttpException e) {
            // Network failures are silent: no toast is shown and the screen stays open.
            return;
        }
    }

    private void SendBroadcast(){
        Intent  intent=new Intent();
        intent.setAction(BroadcastValue.ADDGROUP);
        sendBroadcast(intent);
    }


}
