package com.dorrorel.im;

/**
 * 修改头像：个人资料页已有选图、拍照、裁剪和上传，这里直接使用它
 */
public class HeadUpActivity extends UserInfoAct {
}
