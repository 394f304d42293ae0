/*
 * Shows a one-tap picker for either the age bracket or the sex, chosen by the "type" intent extra.
 * Each tap stores the pick and calls commitDatas at once. That method posts an UpdateSexAge
 * request with both values, sending the other one unchanged as it came from the launch intent. The
 * screen closes when the server reply is "1".
 */
package com.dorrorel.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ModifyUserInfoAct extends BaseActivity {

    @ViewInject(R.id.mList)
    ListView mList;
    /**
     * Age brackets listed in the order they are shown; a tapped row's position indexes this array
     * directly.
     */
    private String[] ages = {"75后", "80后", "85后", "90后", "95后", "00后", "05后"};
    private String[] sexs = {"男", "女"};
    private String[] datas;
    private String type;
    private String age;
    private String sex;
    private String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_modify_user_info);
        initBar();
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        // type must be "age" or "sex"; if the extra is missing, type is null and the equals call
        // throws.
        type = getIntent().getStringExtra("type");
        // Both age and sex start from the intent, so the value that is not being edited is sent
        // back as it came in.
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");
        phone = getIntent().getStringExtra("phone");
        if (type.equals("age")) {
            titleBar.setTitle("年代");
            datas = ages;
        } else if (type.equals("sex")) {
            titleBar.setTitle("性别");
            datas = sexs;
        }
        // The adapter uses the same array as datas, so a row's position maps straight to its text.
        ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this, R.layout.i_user_info_item, datas);
        mList.setAdapter(ageAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type.equals("age")) {
                    age = datas[position];
                } else if (type.equals("sex")) {
                    sex = datas[position];
                }
                // There is no confirm step; every tap sends a request at once.
                commitDatas();
            }
        });
    }

    private void commitDatas() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "UpdateSexAge");
        params.addBodyParameter("Sex", sex);
        params.addBodyParameter("Age", age);
        // The phone from the intent is the user id for this update.
        params.addBodyParameter("MyUserId", phone);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("11111", responseInfo.result);
                        // Only a body of exactly "1" counts as success; any other reply shows a
                        // failure toast and keeps the list open for another pick.
                        if (!"1".equals(responseInfo.result)) {
                            ToastUtils.show(ModifyUserInfoAct.this, "修改失败");
                            return;
                        }
                        ToastUtils.show(ModifyUserInfoAct.this, "修改成功");
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure is only logged, with no toast, and the screen stays
                        // open.
                        Log.e("error", e.toString());
                    }
                });
    }


}
