/*
 * Shows another user's profile and lets the viewer add, delete, accept or reject them as a friend,
 * or start a chat. onCreate picks the profile from the "user" extra or GlobalItem.friend and posts
 * GetUser. Its callback replaces the profile with the server copy, fills the views, may compute
 * the personality match index, and only then posts IsMyFriend, whose reply decides which buttons
 * appear. The add, delete and accept/reject actions each post one request. A "Success" status on
 * any of them broadcasts BroadcastValue.ADDFRIEND and closes the screen.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;
import at.grabner.circleprogress.UnitPosition;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.friend.FriendMyAct;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.service.UserService;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.ImagesUtil;
import com.dorrorel.im.tools.PrefsUtil;
import com.lib.atom.control.service.AtomTool;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * @ClassName: FriendInfoActivity
 * @Description:好友信息
 */
public class FriendInfoActivity extends BaseActivity {
	/**
	 * Viewer's own profile as saved under "user_info" in the "config" preferences; talk reads its
	 * Moral to gate the chat.
	 */
	private IM_Users userInfo;
	/**
	 * Profile on display. It comes from the "user" extra, or else GlobalItem.friend, and is
	 * replaced by the server copy in userInfoCaaBack.
	 */
	private IM_Users users;
	private DataService service;

	@ViewInject(R.id.iv_user)
	private ImageView ivUser;

	@ViewInject(R.id.tv_Sex)
	private TextView tv_Sex;
	@ViewInject(R.id.tv_mbits)
	private TextView tv_mbits;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;

	@ViewInject(R.id.lay_request)
	private LinearLayout layRequest;
	@ViewInject(R.id.mFriendCircle)
	private TextView tv_FriendCircle;

	@ViewInject(R.id.btnAdd)
	private Button btnAdd;

	@ViewInject(R.id.btnDelete)
	private Button btnDelete;
	@ViewInject(R.id.btnOk)
	private Button btnOk;
	/**
	 * Fen_me is the viewer's score and Fen_ta the shown user's; zhishu needs both, and the index
	 * is only computed when neither is 0.0.
	 */
	double Fen_me;
	double Fen_ta;
	double zhishu;

	@ViewInject(R.id.zhishus)
	private TextView zhishus;
	@ViewInject(R.id.btntalk)
	private Button btntalk;

	@ViewInject(R.id.lay_zhishu)
	private RelativeLayout lay_zhishu;
	@ViewInject(R.id.ll_addsfirend)
	private LinearLayout ll_addsfirend;
	@ViewInject(R.id.bfb)
	private TextView bfb;
	private UserService userserver;
	private ImagesUtil imaUtil;

	/**
	 * Opens HeadUpActivity when the profile shown is the viewer's own; on anyone else's it shows
	 * the portrait.
	 */
	@OnClick(R.id.iv_user)
	public void headUp(View v) {
		if (users.getPhone().equals(getLocalUser().getPhone()))
			toActivity(HeadUpActivity.class);
		else
			show(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_userinfos);
		initBar();
		PrefsUtil prefs = new PrefsUtil(this, "config");

		userInfo = (IM_Users) prefs.getObject("user_info");
		// The circle runs from 0 to 100 to match the index range and starts empty until zhishu
		// animates it.
		mCircleView.setMaxValue(100);
		mCircleView.setValue(0);
		mCircleView.setTextSize(70);
		mCircleView.setUnitSize(40);
		mCircleView.setTextMode(TextMode.VALUE);
		mCircleView.setDecimalFormat(new DecimalFormat("0.0"));
		mCircleView.setUnitPosition(UnitPosition.RIGHT_BOTTOM);
		titleBar.setTitle("好友信息");
		titleBar.getBackButton().setVisibility(View.VISIBLE);
		// Local user's Fen must be a numeric string, since parseFloat throws on null or
		// non-numeric text and onCreate would not finish.
		Fen_me = Float.parseFloat(getLocalUser().getFen());

		service = new DataService(this);
		userserver = new UserService(this);
		imaUtil = new ImagesUtil();
		users = (IM_Users) getIntent().getSerializableExtra("user");
		if (users == null)
			users = GlobalItem.friend;
		// Hides the add/delete area when the profile shown is the viewer's own.
		if (null != users && null != users.getPhone() && users.getPhone().equals(getLocalUser().getPhone()))
			ll_addsfirend.setVisibility(View.GONE);
		if (null != users && !StringUtils.isEmpty(users.getPhone())) {
			btntalk.setVisibility(View.VISIBLE);
		}
		// Starts the GetUser → IsMyFriend chain; the friend buttons stay hidden until both replies
		// arrive.
		userInfo();
	}

	@OnClick(R.id.btnOk)
	public void OK(View v) {
		// Greyed and disabled so a second tap cannot post another accept while the first is
		// pending; requestCallBack.onFail restores it.
		btnOk.setEnabled(false);
		btnOk.setBackgroundColor(Color.GRAY);
		access = 1;

		isAccess();
	}

	@OnClick(R.id.btnNo)
	public void No(View v) {
		// Reject leaves its button enabled, so it can be tapped again while a reply is pending.
		access = 0;
		isAccess();
	}

	@OnClick(R.id.btnDelete)
	public void Delete(View v) {
		Deletefriend();
	}

	@OnClick(R.id.btnAdd)
	public void Add(View v) {
		btnAdd.setEnabled(false);
		btnAdd.setBackgroundColor(Color.GRAY);
		addfriend();
	}

	@OnClick(R.id.btn_open_friend)
	public void OpenFriend(View view) {
		if (!StringUtils.isEmpty(users.getPhone())) {
			Intent intent = new Intent(this, FriendMyAct.class);
			intent.putExtra("user", users);
			startActivity(intent);
		}
	}

	/**
	 * 1 for accept, 0 for reject; sent as IsAccess and read again in requestCallBack.onSuccess, so
	 * the value at reply time picks the toast and whether chat opens.
	 */
	private int access = 0;
	@ViewInject(R.id.circleView)
	private CircleProgressView mCircleView;
	float total = 3;
	private int duration = 5000;
	private long divide = 0;
	private Handler mHandler = new Handler();

	private void isAccess() {
		param = new HashMap<String, String>();
		param.put("Type", "ProcessRequestFriend");
		param.put("MyUserId", getLocalUser().getPhone());
		param.put("toUserId", users.getPhone());
		param.put("IsAccess", access + "");
		// The reply arrives as a raw String, and ImUtils extracts both the status and the message
		// from it.
		service.postData(new requestCallBack(String.class), param);
	}

	class requestCallBack extends DataCallBack<String> {
		public requestCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			String stutes = ImUtils.getStutes(result);
			IM_Result ir = ImUtils.getIM_Result(result);
			// Messages are compared exactly, including the trailing space in "Process Success! ",
			// so any other text falls through to showing the server message as is.
			if (ir.getMsg().equals("Repeat request!")) {
				showToast("重复的请求!");
			} else if (ir.getMsg().equals("Process Success! ")) {

				if (access == 1)
					showToast("已同意!");
				else
					showToast("已拒绝!");

			} else
				showToast(ir.getMsg());
			// Only a "Success" status closes the screen; an accepted request also refreshes the
			// friend list and opens the chat. Other replies only show a toast.
			if (stutes.equals("Success")) {
				if (access == 1) {
					SendBroadcast();
					RongIM.getInstance().startPrivateChat(FriendInfoActivity.this, users.getPhone(), users.getUsername());
				}
				finish();
			}
		}

		@Override
		public void onFail(HttpException arg0) {

			// Only the accept button is re-enabled here, since reject never disables itself.
			btnOk.setEnabled(true);
			btnOk.setBackgroundResource(R.drawable.common_btn_round);
		}
	}

	private void initView() {
		// A non-empty portrait is loaded directly; otherwise a fixed default image is requested,
		// with icon_male as the placeholder in both cases.
		if (users.getPortrait().length() > 0) {
			imaUtil.Load(users.getPortrait(), ivUser, R.drawable.icon_male, 100);
		} else {
			imaUtil.Load("http://images.example/img/touxiang.png", ivUser, R.drawable.icon_male, 100);
		}

		// ShowId is set before AtomTool binds users to the view: a VIP viewer ("1") sees the
		// phone, anyone else the Moral value.
		if (getLocalUser().getVIP().equals("1")) {
			users.setShowId(users.getPhone());
		} else {
			users.setShowId(users.getMoral());
		}

		// Only "男" selects the first label; a null, empty or other sex gets the second.
		if (users.getSex() != null && !users.getSex().isEmpty() && users.getSex().equals("男"))
			tv_FriendCircle.setText("他的树洞");
		else
			tv_FriendCircle.setText("她的树洞");
		tv_Sex.setText(users.getSex() + " (" + users.getMBTI() + ")");
		AtomTool.get().setMViewValues(view, users);
		tv_phone.setText("(经验值" + users.getMoral() + ")");
	}

	private void isfriend() {
		param = new HashMap<String, String>();
		param.put("Type", "IsMyFriend");
		param.put("MyUserId", getLocalUser().getPhone());
		param.put("toUserId", users.getPhone());
		service.postData(new isFirendCaaBack(String.class), param);
	}

	class isFirendCaaBack extends DataCallBack<String> {
		public isFirendCaaBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			// A reply of exactly "1" shows Delete; any other reply shows Add, except on the
			// viewer's own profile.
			if (result.equals("1")) {
				btnDelete.setVisibility(View.VISIBLE);
			} else {
				if (!getLocalUser().getPhone().equals(users.getPhone()))
					btnAdd.setVisibility(View.VISIBLE);
			}
			try {
				// With no "opt" extra, equals throws and the empty catch leaves the accept/reject
				// row hidden; "request" swaps the add/delete area for that row.
				if (getIntent().getStringExtra("opt").equals("request")) {
					layRequest.setVisibility(View.VISIBLE);
					ll_addsfirend.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onFail(HttpException arg0) {

		}
	}

	private void Deletefriend() {
		param = new HashMap<String, String>();
		param.put("Type", "DeleteFriend");
		param.put("MyUserId", getLocalUser().getPhone());
		param.put("toUserId", users.getPhone());
		service.postData(new DeleteFirendCallBack(String.class), param);
	}

	class DeleteFirendCallBack extends DataCallBack<String> {
		public DeleteFirendCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			String stutes = ImUtils.getStutes(result);
			IM_Result ir = ImUtils.getIM_Result(result);
			if (ir.getMsg().equals("Repeat request!")) {
				showToast("重复的请求!");
			} else if (ir.getMsg().equals("Delete Success! ")) {
				showToast("删除成功!");
			} else
				showToast(ir.getMsg());
			// The toast alone does not decide closing; only a "Success" status broadcasts and
			// finishes.
			if (stutes.equals("Success")) {
				SendBroadcast();
				finish();
			}
		}

		@Override
		public void onFail(HttpException arg0) {

		}
	}

	private void addfriend() {
		param = new HashMap<String, String>();
		param.put("Type", "RequestFriend");
		param.put("MyUserId", getLocalUser().getPhone());
		param.put("toUserId", users.getPhone());
		service.postData(new addFirendCaaBack(String.class), param);
	}

	class addFirendCaaBack extends DataCallBack<String> {
		public addFirendCaaBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			Log.e("addFriend---->", result);
			String stutes = ImUtils.getStutes(result);
			IM_Result ir = ImUtils.getIM_Result(result);
			if (ir.getMsg().equals("Repeat request!")) {
				showToast("重复的请求!");
			} else if (ir.getMsg().equals("Request Success! ")) {
				showToast("请求成功!");
			} else
				showToast(ir.getMsg());
			if (stutes.equals("Success")) {
				SendBroadcast();
				finish();
			}
		}

		@Override
		public void onFail(HttpException arg0) {
			// Restores the add button disabled in Add, so the user can retry.
			btnAdd.setEnabled(true);
			btnAdd.setBackgroundResource(R.drawable.common_btn_round);
		}
	}

	private void userInfo() {
		param = new HashMap<String, String>();
		param.put("Type", "GetUser");
		Log.e("phone--->", users.getPhone());
		param.put("UserId", users.getPhone());
		userserver.GetUser(new userInfoCaaBack(IM_Users.class), param);
	}

	class userInfoCaaBack extends DataCallBack<IM_Users> {
		public userInfoCaaBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(IM_Users result) {
			// A null profile leaves the screen as first built and skips isfriend, so no add or
			// delete button appears.
			if (null != result) {
				Log.e("user", result.toString());
				users = result;
				initView();
				// The server copy's Fen is parsed after initView, so a non-numeric value throws
				// after the views are filled but before the match index and isfriend run.
				Fen_ta = Float.parseFloat(users.getFen());
				showLog("fen_ta", Fen_ta + "");
				showLog(users.getSex());
				showLog(getLocalUser().getSex());
				// The index row appears only when both sexes and both MBTI codes are non-empty and
				// both scores are non-zero.
				if (!StringUtils.isEmpty(users.getSex()) && !getLocalUser().getSex().equals("") && !users.getMBTICode().equals("") && !getLocalUser().getMBTICode().equals("")
						&& Fen_me != 0.0 && Fen_ta != 0.0) {
					lay_zhishu.setVisibility(View.VISIBLE);
					zhishu();
				}
				// Runs after GetUser so the friendship query and its Add check use the server
				// copy's phone.
				isfriend();

			}
		}

		@Override
		public void onFail(HttpException arg0) {

		}
	}

	/**
	 * With equal MBTI codes the index is 100 minus a tenth of the score gap, so 80 and 50 give
	 * 97.0. Otherwise each matching letter position adds a fixed weight, compared
	 * case-insensitively. For example "intj" against "istj" gives 14.3+27.3+14.3 = 55.9. Both
	 * codes need at least four characters.
	 */
	private void zhishu() {
		zhishu = 0;
		showLog("zhishu", zhishu + "");
		if (users.getMBTICode().equals(getLocalUser().getMBTICode())) {
			zhishu = 100 - Math.abs(Fen_me - Fen_ta) / 10;
			showLog("zhishu", zhishu + "");
		} else {
			showLog("zhishu", zhishu + "不");
			showLog("zhishu", getLocalUser().getMBTICode() + "不");
			showLog("zhishu", users.getMBTICode() + "不");
			char MBTI_me[] = getLocalUser().getMBTICode().toLowerCase().toCharArray();
			char MBTI_ta[] = users.getMBTICode().toLowerCase().toCharArray();
			showLog("zhishu", MBTI_ta[0] + "不");
			showLog("zhishu", MBTI_me[0] + "不");
			if (MBTI_me[0] == MBTI_ta[0]) {
				zhishu = zhishu + 14.3;
			}
			showLog("1", zhishu + "不");
			if (MBTI_me[1] == MBTI_ta[1]) {
				zhishu = zhishu + 45.9;
			}
			showLog("2", zhishu + "不");
			if (MBTI_me[2] == MBTI_ta[2]) {
				zhishu = zhishu + 27.3;
			}
			showLog("3", zhishu + "不");
			if (MBTI_me[3] == MBTI_ta[3]) {
				zhishu = zhishu + 14.3;
			}
			showLog("4", zhishu + "不");
		}

		// An index of exactly 0.0 (no letter matches) gets the opposite-personalities text;
		// otherwise the wording depends on both sexes.
		if (users.getSex().equals("男")) {
			if (zhishu == 0.0)
				tv_mbits.setText("你们是截然相反的两种性格");
			else if (getLocalUser().getSex().equals("男"))
				tv_mbits.setText("他和我的性格匹配指数(男男)");
			else
				tv_mbits.setText("他和我的性格匹配指数");
		} else if (zhishu == 0.0)
			tv_mbits.setText("你们是截然相反的两种性格");
		else if (getLocalUser().getSex().equals("男"))
			tv_mbits.setText("她和我的性格匹配指数");
		else
			tv_mbits.setText("她和我的性格匹配指数(女女)");

		// The pattern has a trailing space, so 55.9 shows as "55.9 分".
		NumberFormat nf = new DecimalFormat("0.0 ");
		zhishus.setText(nf.format(zhishu) + "分");
		// The percentage shown is the index minus 10.5, e.g. 55.9 gives "45.4"; a 0.0 index shows
		// 0%, and for a non-male profile the line is hidden as well.
		if (users.getSex().equals("男")) {
			if (zhishu == 0.0) {
				bfb.setText("打败了0%和他匹配的人");
			} else
				bfb.setText("打败了" + nf.format(zhishu - 10.5) + "%和他匹配的人");
		} else if (zhishu == 0.0) {
			bfb.setText("打败了0%和她匹配的人");
			bfb.setVisibility(View.INVISIBLE);
		} else
			bfb.setText("打败了" + (nf.format(zhishu - 10.5)) + "%和她匹配的人");
		total = (float) zhishu;
		divide = (long) (duration / total + 0.5);
		// Animates from 0 up to the index over 1200 ms on the 0–100 scale set in onCreate.
		mCircleView.setValueAnimated(total, 1200);
	}

	class NumRunnable implements Runnable {
		private int start = 0;
		private int interval = 1;
		boolean isHaft = true;
		private float totalGet;

		public NumRunnable(float total) {
			totalGet = total;
		}

		@Override
		public void run() {
			start += interval;
			isHaft = !isHaft;
			if (start >= totalGet) {
				mHandler.removeCallbacks(this);
			} else {
				mHandler.postDelayed(this, divide);
			}

		}
	}

	class WaveRunnable implements Runnable {
		private float totalGet;

		@Override
		public void run() {
			if (totalGet >= total) {
				mHandler.removeCallbacks(this);
			} else {
				totalGet += (int) total / 4;
				mHandler.postDelayed(this, 1000);
			}

		}
	}

	public void show(View v) {

		// An empty or null portrait does nothing, so there is no full-screen view of the default
		// image.
		if (!StringUtils.isEmpty(users.getPortrait())) {
			Intent intent = new Intent(this, ImageShowActivity.class);
			intent.putExtra("Portrait", users.getPortrait());

			startActivity(intent);
		}
	}

	/**
	 * 聊天
	 */
	@OnClick(R.id.btntalk)
	public void talk(View v) {
		// Chat requires the viewer's own Moral, parsed as an integer, to be at least 100; e.g. 99
		// only shows a toast.
		if (Integer.parseInt(userInfo.getMoral()) < 100)
			ToastUtils.show(this, "经验值满100才能解锁该功能");
		else
			RongIM.getInstance().startPrivateChat(this, users.getPhone(), users.getUsername());
	}

	/**
	 * 发送广播通知好友信息已更新
	 */
	private void SendBroadcast() {
		Intent intent = new Intent();
		// The broadcast carries only the action, with no extras.
		intent.setAction(BroadcastValue.ADDFRIEND);
		sendBroadcast(intent);
	}
}
