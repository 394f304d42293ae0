/*
 * Lets the user change their nickname from a text field that filters emoji and some characters.
 * The title bar's confirm button calls modifyName, which posts an UpdateMyInfo request with the
 * new name plus the city, province and phone held in GlobalItem.imUsers. The screen closes only
 * when the server reply counts as a success.
 */
package com.dorrorel.im;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.tools.FilterUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ModifyNameAct extends BaseActivity {

    @ViewInject(R.id.mName)
    EditText mName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_modify_name);
        initBar();
        titleBar.setTitle("修改昵称");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        // The title bar's option view serves as the confirm button that sends the change.
        titleBar.getOptView().setVisibility(View.VISIBLE);
        titleBar.getOptView().setText("确定");
        titleBar.getOptView().setTextColor(Color.WHITE);
        titleBar.getOptView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modifyName();
            }
        });
        FilterUtils filter = new FilterUtils();
        // FilterUtils attaches its emoji and character filter to the field.
        filter.setFilterEmojiAndChar(this, mName);

    }

    private void modifyName() {

        // Trimming means a name made only of spaces counts as empty and is never sent.
        String name = mName.getText().toString().trim();
        if (name.isEmpty()) {
            showToast("请输入昵称");
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("Type", "UpdateMyInfo");
            params.addBodyParameter("Username", name);
            // City and province are sent again with their cached values, so GlobalItem.imUsers
            // must already be loaded when this runs.
            params.addBodyParameter("City", GlobalItem.imUsers.getCity());
            params.addBodyParameter("Province", GlobalItem.imUsers.getProvince());
            // Height is sent as an empty string alongside the name change.
            params.addBodyParameter("Height", "");
            // The cached user's phone number is the id the server uses to find the record.
            params.addBodyParameter("MyUserId", GlobalItem.imUsers.getPhone());
            httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The server answers 1 when the name is saved.
                            if (!"1".equals(responseInfo.result)) {
                                showToast("修改失败");
                                return;
                            }
                            showToast("修改成功");
                            finish();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // On a network failure the screen stays open, so the user can press
                            // confirm again.
                            showToast("修改失败");
                        }
                    });
        }
    }
}
