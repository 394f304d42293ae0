/*
 * Mirrors BaseActivity for FragmentActivity screens, with the same initAct, initBar, log,
 * navigation and stored-user helpers. Here the no-title feature is requested inside initAct rather
 * than in onCreate, and the toast helper is named showToask.
 */
package com.dorrorel.im.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.ResultUtils;
import com.dorrorel.im.view.TitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.ui.CustomProgressHelper;

import java.util.Map;

@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity {
    public View view;
    protected TitleBar titleBar;
    public String TAG = "";
    public ResultUtils resultUtils;
    public CustomProgressHelper progressHelper;

    /**
     * Null until a subclass assigns them.
     */
    public Map<String, String> param, param2, param3, param4, param5;


    public void initAct(int layId) {
        // Placed directly before setContentView because a window feature cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layId);
        this.view = this.getWindow().getDecorView();
        ViewUtils.inject(this);
        TAG = ImUtils.getRunningActivityName(this);
        resultUtils = new ResultUtils();
        progressHelper = new CustomProgressHelper(this);
    }

    public void initBar() {
        titleBar = ImUtils.findViewByClass(this.getWindow().getDecorView(), TitleBar.class);
        try {
            Bundle bundle = this.getIntent().getExtras();
            // Any exception, such as null extras or no TitleBar found, is swallowed so the screen
            // still opens.
            titleBar.setTitle(bundle.getString("title"));
        } catch (Exception e) {
        }
    }




    public void showToask(String msg) {
        // Passes a literal 3000 as the duration, where BaseActivity uses Toast.LENGTH_SHORT.
        Toast.makeText(this, msg, 3000).show();
    }

    public void showLog(String log) {
        Log.e(TAG, log);
    }

    public void showLog(String title, String log) {
        Log.e(TAG + "==>" + title, log);
    }

    public void toActivity(Class<? extends Activity> nextAct) {
        Intent intent = new Intent(this, nextAct);
        startActivity(intent);
    }

    public void toActivity(Class<? extends Activity> nextAct, Bundle bundle) {
        Intent intent = new Intent(this, nextAct);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only delegates to the superclass; no extra state is saved.
        super.onSaveInstanceState(outState);
    }

    public IM_Users getLocalUser() {
        // Reads the user model stored under AppConstant.APP_USER, the same lookup as in
        // BaseActivity.
        return  ImUtils.getLocalModel(this, IM_Users.class, AppConstant.APP_USER);
    }
}
