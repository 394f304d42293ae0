/*
 * Shows the profile of the user held in GlobalItem.friend and lets the local user send that user a
 * friend request. onCreate starts two independent requests: an IsMyFriend check, skipped when the
 * profile's phone is the local user's own, and a GetUser lookup. Each has its own callback. Those
 * two callbacks share the access flag and the request panel, so the panel ends up visible
 * whichever reply arrives first. Sending a request reads users, which only the GetUser reply
 * fills.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.service.UserService;
import com.dorrorel.im.tools.ImUtils;
import com.lib.atom.control.service.AtomTool;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.HttpException;

public class AddFriendActivity extends BaseActivity {
	private DataService service;
	private UserService userserver;
	private IM_Users users;
	@ViewInject(R.id.iv_user)
	private ImageView ivUser;
	@ViewInject(R.id.lay_request)
	private LinearLayout layRequest;
	/**
	 * Set to 1 only when the IsMyFriend reply is "0"; initView reapplies it because the GetUser
	 * reply may rebuild the view after the panel was already shown.
	 */
	private int access = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_add_firend);
		initBar();
		titleBar.setTitle("用户信息");
		service = new DataService(this);
		userserver = new UserService(this);
		// Phones are compared, so opening one's own profile makes no friendship request and the
		// panel keeps its layout visibility.
		if (!getLocalUser().getPhone().equals(GlobalItem.friend.getPhone())) {
			isfriend();
		}
		userInfo();
		titleBar.getBackButton().setVisibility(View.VISIBLE);

	}

	@OnClick(R.id.btn_Enter)
	public void OK(View v) {
		addfriend();
	}

	@OnClick(R.id.btn_Cancel)
	public void No(View v) {
		finish();
	}

	private void isfriend() {
		param = new HashMap<String, String>();
		param.put("Type", "IsMyFriend");
		param.put("MyUserId", getLocalUser().getPhone());
		param.put("toUserId", GlobalItem.friend.getPhone());
		service.postData(new isFirendCaaBack(String.class), param);
	}

	private void addfriend() {
		param = new HashMap<String, String>();
		param.put("Type", "RequestFriend");
		param.put("MyUserId", getLocalUser().getPhone());
		// The target phone comes from users, the GetUser result, not from GlobalItem.friend, so
		// this needs that reply to have arrived.
		param.put("toUserId", users.getPhone());
		service.postData(new addFirendCaaBack(String.class), param);
	}

	private void userInfo() {
		param = new HashMap<String, String>();
		param.put("Type", "GetUser");
		param.put("UserId", GlobalItem.friend.getUserId());
		userserver.GetUser(new userInfoCaaBack(IM_Users.class), param);
	}

	private void initView() {
		if (access == 1) {
			layRequest.setVisibility(View.VISIBLE);
		}
		// An empty portrait string falls back to the bundled male icon; otherwise BitmapUtils
		// loads the image into the view by its path.
		if(users.getPortrait().length()>0){
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(ivUser, users.getPortrait());
		}else{
			ivUser.setBackgroundResource(R.drawable.icon_male);
		}
		// A local user whose VIP flag is "1" sees the friend's phone; others see "80" plus the
		// user code, e.g. code 1234 shows as "801234".
		if (getLocalUser().getVIP().equals("1")) {
			users.setShowId(users.getPhone());
		} else {
			users.setShowId("80" + users.getUserCode());
		}
		// Binds the fields of users onto the view, so setShowId must run first for the shown id to
		// appear.
		AtomTool.get().setMViewValues(view, users);

	}

	@OnClick(R.id.lay_img)
	public void show(View v) {
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putExtra("Portrait", users.getPortrait());
		startActivity(intent);
	}

	class userInfoCaaBack extends DataCallBack<IM_Users> {

		public userInfoCaaBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(IM_Users result) {
			// A null reply is ignored, leaving users unset and the view unfilled.
			if (result != null) {
				Log.e("user", result.toString());
				users = result;
				initView();
			}
		}

		@Override
		public void onFail(HttpException e) {

		}

	}

	class addFirendCaaBack extends DataCallBack<String> {

		public addFirendCaaBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			String stutes = ImUtils.getStutes(result);
			IM_Result ir = ImUtils.getIM_Result(result);
			// The server message is toasted on every reply; only the status "Success" closes the
			// screen.
			showToast(ir.getMsg());
			if (stutes.equals("Success")) {
				finish();
			}
		}

		@Override
		public void onFail(HttpException e) {
		}

	}

	class isFirendCaaBack extends DataCallBack<String> {

		public isFirendCaaBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			// Only the exact reply "0" reveals the request panel; any other text leaves it as it
			// was.
			if (result.equals("0")) {
				access = 1;
				layRequest.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFail(HttpException e) {
		}

	}
}
