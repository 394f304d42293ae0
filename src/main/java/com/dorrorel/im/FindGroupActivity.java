/*
 * Joins a group by its id. The button handler rejects blank input, then posts a "JoinGroup"
 * request through DataService with the local user's phone as MyUserId. The callback always toasts
 * the server's message, parsed into IM_Result. On status "Success" it also returns result code
 * 10020 to the caller and finishes.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.tools.ImUtils;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpException;

public class FindGroupActivity extends BaseActivity {
    @ViewInject(R.id.ed_keys)
    private EditText keys;
    /**
     * Not read anywhere in this class; the group id is taken from the keys field at click time.
     */
    private String keyStr="";
    private DataService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initAct(R.layout.activity_find_group);

        service=new DataService(this);

    }

    @OnClick(R.id.btn_selectKey)
    public void selectKeys(View view){
        if(keys.getText().toString().trim().length()==0){
            showToast("请输入要加入的传送门号");
        }else{
            // A fresh map is built for each click, so no keys from an earlier request are carried
            // over.
            param=new HashMap<>();
            param.put("Type","JoinGroup");
            param.put("MyUserId",getLocalUser().getPhone());
            param.put("GroupId",keys.getText().toString().trim());
            service.postData(new findGroupdCallBack(String.class),param);
        }
    }
    @OnClick(R.id.bck_findFirend)
    public void closeAct(View view){
        finish();
    }
    class findGroupdCallBack extends DataCallBack<String>{
        public findGroupdCallBack(Type type){
            super(type);
        }
        @Override
        public void onSuccess(String result) {
            String stutes=ImUtils.getStutes(result);
            IM_Result it=ImUtils.getIM_Result(result);
            // The message is shown whether or not the join succeeded, so the server's text also
            // explains a refusal.
            showToast(it.getMsg());
            if(stutes.equals("Success")){
                Intent intent=new Intent();
                // A caller that started this screen for a result receives 10020 with an empty
                // intent. On any other status, setResult is not called and the screen stays open.
                setResult(10020,intent);
                finish();
            }

        }

        /**
         * A network failure shows nothing, and the input is left in place for another try.
         */
        @Override
        public void onFail(HttpException error) {

        }
    }
}
