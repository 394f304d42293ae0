/*
 * Shared base for AppCompat screens that hides the window title and offers setup, toast, log,
 * navigation and stored-user helpers. Subclasses call initAct with their layout and then initBar,
 * since initBar searches the window for the TitleBar that the layout placed there.
 */
package com.dorrorel.im.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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

public class BaseActivity extends AppCompatActivity {
   public   View view;
    protected TitleBar titleBar;
    public String TAG="";
    public ResultUtils resultUtils;
    public CustomProgressHelper progressHelper;
    /**
     * Null until a subclass assigns them.
     */
    public Map<String, String> param, param2, param3, param4, param5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate and any setContentView, because Android rejects window
        // features requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    public void initAct(int layId) {
        setContentView(layId);
        this.view = this.getWindow().getDecorView();
        // xUtils injection fills @ViewInject fields and wires @OnClick methods, so it has to
        // follow setContentView to find the ids.
        ViewUtils.inject(this);
        TAG= ImUtils.getRunningActivityName(this);
        resultUtils = new ResultUtils();
        progressHelper= new CustomProgressHelper(this);
    }

    public void initBar() {
        titleBar = ImUtils.findViewByClass(this.getWindow().getDecorView(), TitleBar.class);
        try {
            Bundle bundle = this.getIntent().getExtras();
            // Null extras, a missing TitleBar or any other exception is swallowed, leaving the
            // title unchanged; callers may still set their own title afterwards.
            titleBar.setTitle(bundle.getString("title"));
        }catch (Exception e){}
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLog(String log) {
        Log.e(TAG, log);
    }

    public void showLog(String title,String log) {
        Log.e(TAG+"==>"+title, log);
    }

    public void toActivity(Class<? extends Activity> nextAct) {
        Intent intent = new Intent(this, nextAct);
        startActivity(intent);
    }

    public void toActivity(Class<? extends Activity> nextAct, Bundle bundle) {
        Intent intent = new Intent(this, nextAct);
        // A null bundle launches the screen without extras.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    public IM_Users getLocalUser() {
        return  ImUtils.getLocalModel(this, IM_Users.class, AppConstant.APP_USER);
    }
}
