/*
 * Stand-in for com.mrwujay.cascade.activity.CityMainActivity of the cascade city picker (not served
 * by a registry), as the app uses it: the profile's "city" screen. Two wheels pick the province and
 * its city from the cascade data; "确定" saves them with UpdateMyInfo, sent as ModifyNameAct sends
 * it (the other fields from GlobalItem.imUsers), and closes. The screens that open it log in again
 * when they resume, which reloads the stored user. Its views are made in code.
 */
package com.mrwujay.cascade.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CityMainActivity extends BaseCityActivity implements OnWheelChangedListener {

    private WheelView mViewProvince;
    private WheelView mViewCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProvinceDatas();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout wheels = new LinearLayout(this);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        mViewProvince = new WheelView(this);
        mViewCity = new WheelView(this);
        wheels.addView(mViewProvince, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(mViewCity, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(wheels, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCity();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        updateCities();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[newValue];
        }
    }

    /** Shows the current province's cities, from the first. */
    private void updateCities() {
        mCurrentProviceName = mProvinceDatas[mViewProvince.getCurrentItem()];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);
        mCurrentCityName = cities[mViewCity.getCurrentItem()];
    }

    private void saveCity() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "UpdateMyInfo");
        params.addBodyParameter("Username", GlobalItem.imUsers.getUsername());
        params.addBodyParameter("City", mCurrentCityName);
        params.addBodyParameter("Province", mCurrentProviceName);
        params.addBodyParameter("Height", "");
        params.addBodyParameter("MyUserId", GlobalItem.imUsers.getPhone());
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // As in ModifyNameAct, the server answers 1 when the city is saved.
                        if (!"1".equals(responseInfo.result)) {
                            showToask("修改失败");
                            return;
                        }
                        showToask("修改成功");
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToask("修改失败");
                    }
                });
    }
}
