/*
 * Lets the user send a friend request by typing the other user's id. A click on the search button
 * rejects blank input, then posts a "RequestFriend" request through DataService, with the local
 * user's phone as MyUserId. The inner callback reads the reply's status: on "Success" it
 * broadcasts BroadcastValue.ADDFRIEND and closes the screen, and on any other status it only shows
 * a failure toast.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.tools.ImUtils;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpException;

public class FindFirendActivity extends BaseActivity {

    @ViewInject(R.id.ed_keys)
    private EditText keys;
    /**
     * keyStr is never read in this class; the search text always comes straight from the keys
     * field.
     */
    private String keyStr="";
    private DataService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initAct(R.layout.activity_find_firend);

        service=new DataService(this);

    }

    @OnClick(R.id.btn_selectKey)
    public void selectKeys(View view){
        // Whitespace-only input counts as empty, and the same trimmed text is what gets sent as
        // toUserId.
        if(keys.getText().toString().trim().length()==0){
            showToast("请输入要查询的好友");
        }else{
            // param is not declared here, so it comes from BaseActivity; a fresh map for each
            // click keeps keys from an earlier request out of this one.
            param=new HashMap<>();
            param.put("Type","RequestFriend");
            param.put("MyUserId",getLocalUser().getPhone());
            param.put("toUserId",keys.getText().toString().trim());
            service.postData(new findFirendCaaBack(String.class),param);
        }
    }
    @OnClick(R.id.bck_findFirend)
    public void closeAct(View view){
        finish();
    }

    /**
     * The broadcast carries only the action and no extras, and it is sent only after a successful
     * add, just before finish().
     */
    private void SendBroadcast(){
        Intent intent=new Intent();
        intent.setAction(BroadcastValue.ADDFRIEND);
        this.sendBroadcast(intent);
    }
    class findFirendCaaBack extends DataCallBack<String>{
        public findFirendCaaBack(Type type){
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            String stutes=ImUtils.getStutes(result);
            // The status must match "Success" exactly, case included, for the friend to count as
            // added.
            if(stutes.equals("Success")){
                showToast("添加好友成功！");
                SendBroadcast();
                finish();
            }else{
                showToast("添加好友失败！");
            }

        }

        /**
         * A network failure is ignored: no toast is shown and the screen stays open.
         */
        @Override
        public void onFail(HttpException error) {

        }
    }
}
