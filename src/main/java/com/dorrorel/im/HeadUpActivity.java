/*
 * Reuses the profile screen's avatar editing: once the inherited onCreate has run, it clicks the
 * avatar row itself so choosing a picture starts at once.
 */
package com.dorrorel.im;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 修改头像：个人资料页已有选图、拍照、裁剪和上传，这里使用它并直接打开头像选择
 */
public class HeadUpActivity extends UserInfoAct {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.mLayAvatar).performClick();
    }
}
