/*
 * Shows the signed-in user's profile screen, filling the portrait, phone, age, city, type code and
 * experience labels from the user that getLocalUser returns. restartLogin posts the stored phone
 * and password to the API again on every resume, after a child activity returns with request code
 * 188 or 10002, and on each UserInfoEvent. It then caches the returned user in three places,
 * passes it to the IM context and refreshes the labels. The experience dialog leads either to
 * FriendAct or to a pay dialog, whose chosen amount goes to a server that returns WeChat pay
 * fields for IWXAPI. EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.dorrorel.im;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorrorel.im.base.BaseFragmentActivity;
import com.dorrorel.im.event.UserInfoEvent;
import com.dorrorel.im.friend.FriendAct;
import com.dorrorel.im.friend.FriendMyAct;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.model.WxPayInfo;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.ImagesUtil;
import com.dorrorel.im.tools.PrefsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mrwujay.cascade.activity.CityMainActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseFragmentActivity {
	// 个人档案控件
	@ViewInject(R.id.iv_users)
	private ImageView ivUser;
	@ViewInject(R.id.tv_Name)
	private TextView tv_Name;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.mTestType)
	private TextView mTestType;
	@ViewInject(R.id.mMoral)
	private TextView mMoral;

	/**
	 * Snapshot read from the "config" prefs in onCreate and used by baoBao, bawei, getPayInfo and
	 * showShare; restartLogin stores a new user object but never reassigns this field, so it keeps
	 * the onCreate values.
	 */
	private IM_Users imUsers;
	// 图片缓存
	private ImagesUtil imaUtil;
	private static final int HEADUP = 999;

	/**
	 * Created and registered in onCreate; the getPayInfo callback sends through it, so onCreate
	 * must have run before any payment.
	 */
	private IWXAPI api;
	
	/**
	 * Static path of the share image written by initImagePath, or null if writing it threw;
	 * showShare passes it on either way.
	 */
	public static String TEST_IMAGE;
	
	private static final String FILE_NAME = "share_xj.png";
	
	
	@OnClick(R.id.iv_HeadUp)
	public void myUp(final View view) {
		Intent intent2 = new Intent(this, HeadUpActivity.class);
		// Request code 10002 makes onActivityResult run restartLogin when this screen returns,
		// whatever the result code.
		startActivityForResult(intent2, 10002);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_setting);
		initBar();
		
		//初始化微信
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WX_APP_ID");
		
		// 初始化标题
		titleBar.setTitle("个人中心");
		// 注册事件
		EventBus.getDefault().register(this);
		// 临时处理,将本地缓存内容设置好
		imUsers = (IM_Users) new PrefsUtil(this, "config")
				.getObject("user_info");
		tv_phone.setText(getLocalUser().getUsername());
		mMoral.setText("(经验值："+getLocalUser().getMoral()+")");
		// 初始化图片缓存类
		imaUtil = new ImagesUtil();
		// A non-empty portrait URL is loaded with icon_male as the placeholder; an empty one just
		// shows icon_male as the background.
		if (getLocalUser().getPortrait().length() > 0) {
			imaUtil.Load(getLocalUser().getPortrait(), ivUser, R.drawable.icon_male,100);
		} else {
			ivUser.setBackgroundResource(R.drawable.icon_male);
		}

		initImagePath();
		mTestType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// Computed once here and later posted as the "IP" field by getPayInfo; stays "" if no
		// address was found.
		ip = getPhoneIp();
	}
	private String ip="";

	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first
	 * non-loopback IPv4 address, so an earlier interface wins over a later one that also has one;
	 * IPv6 addresses are skipped, and any exception or no match yields "".
	 */
	public static String getPhoneIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}
	/**
	 * Asks for confirmation, then opens the type test page with request code 188, so
	 * onActivityResult reloads the user after the test.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("更改类型需要重新测试");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String mSex = "";
				// Only "男" maps to "male"; any other sex value sends "famale" as spelled.
				if (getLocalUser().getSex().equals("男")) {
					mSex = "male";
				} else {
					mSex = "famale";
				}
				String age = getLocalUser().getAge();
				// Drops the last character of the stored age, e.g. "25岁" becomes "25".
				age = age.substring(0, age.length() - 1);
				Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
				intent.putExtra("url", "http://www.mbti-site.example/mbti/dati_m.asp?mq=" + getLocalUser().getRealPhone() + "&age=" + age + "&sex=" + mSex);
				intent.putExtra("title", "类型测试");
				intent.putExtra("Type", "");
				startActivityForResult(intent, 188);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Which option the experience dialog's OK acts on: 1 opens FriendAct, 2 opens the pay dialog.
	 */
	int flag;

	private void showItemDialog() {
		// Reset on every open, so OK with no row tapped goes to FriendAct.
		flag = 1;
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		View currentView = getLayoutInflater().inflate(R.layout.v_moral_select, null);
		Button cancel = (Button) currentView.findViewById(R.id.cancel);
		Button ok = (Button) currentView.findViewById(R.id.ok);
		final CheckBox oldDriver = (CheckBox) currentView.findViewById(R.id.mOldDriver);
		final CheckBox mPay = (CheckBox) currentView.findViewById(R.id.mPay);
		LinearLayout mType1 = (LinearLayout) currentView.findViewById(R.id.mType1);
		LinearLayout mType2 = (LinearLayout) currentView.findViewById(R.id.mType2);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (flag == 1) {
					Intent intent = new Intent(HomeActivity.this, FriendAct.class);
					startActivity(intent);
				} else if (flag == 2) {
					showPayDialog();
				}

			}
		});
		mType1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected does nothing; otherwise both checkboxes
				// are set so only the chosen one is checked.
				if (flag != 1) {
					flag = 1;
					oldDriver.setChecked(true);
					mPay.setChecked(false);
				}
			}
		});
		mType2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag != 2) {
					flag = 2;
					mPay.setChecked(true);
					oldDriver.setChecked(false);
				}
			}
		});
		dialog.setContentView(currentView);
		dialog.setCanceledOnTouchOutside(false);
		// With outside taps and back disabled, the dialog closes only through cancel or OK.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Checkbox of the chosen amount in the pay dialog; null means nothing is chosen yet, which
	 * keeps OK from starting payment.
	 */
	CheckBox mType = null;

	/**
	 * Amount posted as "Qty" by getPayInfo; set to 100, 300 or 1800 by the three rows.
	 */
	int mMoney;

	private void showPayDialog() {
		// Cleared so a choice from an earlier pay dialog cannot count as a choice here.
		mType = null;
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		View currentView = getLayoutInflater().inflate(R.layout.v_pay_type, null);
		Button cancel = (Button) currentView.findViewById(R.id.cancel);
		Button ok = (Button) currentView.findViewById(R.id.ok);
		LinearLayout mType1 = (LinearLayout) currentView.findViewById(R.id.mType1);
		LinearLayout mType2 = (LinearLayout) currentView.findViewById(R.id.mType2);
		LinearLayout mType3 = (LinearLayout) currentView.findViewById(R.id.mType3);
		final CheckBox mCB1 = (CheckBox) currentView.findViewById(R.id.cb1);
		final CheckBox mCB2 = (CheckBox) currentView.findViewById(R.id.cb2);
		final CheckBox mCB3 = (CheckBox) currentView.findViewById(R.id.cb3);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mType != null) {
					dialog.dismiss();
					getPayInfo();
				} else {
					// The duration 1 is Toast.LENGTH_LONG.
					Toast.makeText(HomeActivity.this, "请选择购买金额", 1).show();
				}

			}
		});
		mType1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching rows, e.g. row 1 then row 2, sets mMoney to 300, unchecks cb1 through
				// mType and checks cb2.
				if (mType != mCB1) {
					mMoney = 100;
					if (mType != null) {
						mType.setChecked(false);
					}
					mCB1.setChecked(true);
					mType = mCB1;
				}
			}
		});
		mType2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mType != mCB2) {
					mMoney = 300;
					if (mType != null) {
						mType.setChecked(false);
					}
					mCB2.setChecked(true);
					mType = mCB2;
				}
			}
		});
		mType3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mType != mCB3) {
					mMoney = 1800;
					if (mType != null) {
						mType.setChecked(false);
					}
					mCB3.setChecked(true);
					mType = mCB3;
				}
			}
		});
		dialog.setContentView(currentView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the type test (188) and the portrait screen (10002) can change the profile, so the
		// user is reloaded regardless of resultCode.
		if (requestCode == 188 || requestCode == 10002 ) {
			restartLogin();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sticky, so an event posted before this screen registered is delivered at registration in
	 * onCreate; with no threadMode given, it runs on the posting thread.
	 */
	@Subscribe(sticky = true)
	public void onEventMainThread(UserInfoEvent userInfoEvent) {
		restartLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the portrait load so a portrait changed on another screen shows on return.
		if (getLocalUser().getPortrait().length() > 0) {
			imaUtil.Load(getLocalUser().getPortrait(), ivUser, R.drawable.icon_male,100);
		} else {
			ivUser.setBackgroundResource(R.drawable.icon_male);
		}
		// Cities under 5 characters after trimming are shown whole; longer ones are cut to the
		// first 5 characters of the untrimmed string, so leading spaces count, e.g. "  深圳市南山区"
		// shows "  深圳市".
		if (getLocalUser().getCity().trim().length() < 5) {
			mTestType.setText(getLocalUser().getMBTICode().toUpperCase() + getLocalUser().getSex());
			tv_Name.setText("  |  " + getLocalUser().getAge() + "  |  " + getLocalUser().getCity());
		} else {
			mTestType.setText(getLocalUser().getMBTICode().toUpperCase() + getLocalUser().getSex());
			tv_Name.setText("  |  " + getLocalUser().getAge() + "  |  " + getLocalUser().getCity().substring(0, 5));
		}
		// Reloads from the server on every resume, including the first one right after onCreate.
		restartLogin();
	}

	/**
	 * Logs in again with the cached phone and password and, on a non-empty reply, replaces every
	 * cached copy of the user before refreshing the labels.
	 */
	private void restartLogin() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("Type", "Login");
		params.addBodyParameter("phone", getLocalUser().getPhone());
		params.addBodyParameter("password", getLocalUser().getPassword());
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params,
			new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					Log.e("result--->", result);
					// A "{}" reply is treated as no user, and nothing is stored or refreshed.
					if (result != null && result.toString() != null && !result.toString().equals("{}")) {
						Gson gson = new Gson();
						IM_Users users = gson.fromJson(result, IM_Users.class);
						// Keeps the locally stored password on the new object, since the cached
						// copy is what later logins post.
						users.setPassword(getLocalUser().getPassword());
						// The same user goes to the prefs read in onCreate, the local model under
						// APP_USER and the GlobalItem static.
						new PrefsUtil(HomeActivity.this, "config").putObject("user_info", users);
						ImUtils.setLocalModel(HomeActivity.this, users, AppConstant.APP_USER);
						GlobalItem.imUsers = users;
						// 头像url，用作刷新
						UserInfo mUser = new UserInfo(users.getPhone(), users.getUsername(), users.getPortrait() == null ? null : Uri.parse(users.getPortrait()));
						RongContext.getInstance().setCurrentUserInfo(mUser);

						// Labels are read back through getLocalUser after the stores above, using
						// the same city rule as onResume.
						if (getLocalUser().getCity().trim().length() < 5) {
							mTestType.setText(getLocalUser().getMBTICode().toUpperCase() + getLocalUser().getSex());
							tv_Name.setText("  |  " + getLocalUser().getAge() + "  |  " + getLocalUser().getCity());
						} else {
							mTestType.setText(getLocalUser().getMBTICode().toUpperCase() + getLocalUser().getSex());
							tv_Name.setText("  |  " + getLocalUser().getAge() + "  |  " + getLocalUser().getCity().substring(0, 5));
						}

						mMoral.setText("(经验值："+getLocalUser().getMoral()+")");
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// Failure is only logged; the labels keep their cached values.
					Log.e("error--->", s);
				}
			});
	}

	// 宝宝
	@OnClick(R.id.tv_bao_num)
	public void baoBao(View view) {
		Intent intent = new Intent(this, FriendMyAct.class);
		// Passes the onCreate snapshot of the user, with isME telling FriendMyAct it shows the
		// user's own entries.
		intent.putExtra("user", imUsers);
		intent.putExtra("isME", true);
		startActivity(intent);

	}

	// 好友请求
	@OnClick(R.id.friend_request)
	public void friendRequest(View view) {
		toActivity(FriendRequestActivity.class);
	}

	// 更新地址
	@OnClick(R.id.updateCity)
	public void updateCity(View view) {
		toActivity(CityMainActivity.class);
	}

	/**
	 * 爱情报告
	 *
	 */
	@OnClick(R.id.iv_love)
	public void love(View view) {

		// The user value is appended to the query as is, with no URL encoding.
		String user = getLocalUser().getUser();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.mbti-site.example/mbti/love/who-is-your-lover-pro-m.asp?code=203.0.113.81&user=" + user);
		bundle.putString("title", "爱情报告");
		bundle.putString("Type", "爱情");
		toActivity(WebViewActivity.class, bundle);
	}

	/**
	 * MBTI报告
	 *
	 */
	@OnClick(R.id.iv_mbti)
	public void mbti(View view) {
		String user = getLocalUser().getUser();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.mbti-site.example/mbti/submit_email_date_cx_m.asp?code=203.0.113.81&user=" + user);
		bundle.putString("title", "我的MBTI报告");
		bundle.putString("Type", "MBTI");
		toActivity(WebViewActivity.class, bundle);
	}

	/**
	 * NFC非迫选性格测试
	 *
	 */
	@OnClick(R.id.iv_bawei)
	public void bawei(View view) {
		String user = getLocalUser().getUser();
		Bundle bundle = new Bundle();
		// The query is the literal "80" followed by the user code from imUsers, e.g. code "123"
		// gives mq=80123.
		bundle.putString("url", "http://www.mbti-site.example/p/index.asp?mq=80" + imUsers.getUserCode());
		bundle.putString("title", "NFC非迫选性格测试");
		bundle.putString("Type", "八维");
		toActivity(WebViewActivity.class, bundle);
	}

	// 退出按钮
	@OnClick(R.id.button_exit)
	public void exit(View view) {
		// Logs out of the IM client first, then stores the local model with user set to "0" before
		// opening the login screen and closing this one.
		RongIMClient.getInstance().logout();
		IM_Users Users = getLocalUser();
		Users.setUser("0");
		ImUtils.setLocalModel(this, Users, AppConstant.APP_USER);
		toActivity(LoginActivity.class);
		finish();
	}

	// 设置
	@OnClick(R.id.setting)
	public void setting(View view) {
		toActivity(SettingActivity.class);
	}

	// 分享求鉴定
	@OnClick(R.id.tv_renzheng)
	public void identification(View view) {
		showShare();
	}

	@OnClick(R.id.mRMoral)
	public void clickMoral(View view) {
		showItemDialog();
	}


	/**
	 * Posts the OS, the amount chosen in showPayDialog, the phone from imUsers and the ip from
	 * onCreate, and turns the reply into a WeChat pay request.
	 */
	private void getPayInfo() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("OS", "安卓");
		params.addBodyParameter("Qty", "" + mMoney);
		params.addBodyParameter("UserId", imUsers.getPhone());
		params.addBodyParameter("IP", ip);
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.host("http://www.mbti-site.example/WinXinPay/Formal/APPMatch.ashx"), params,
			new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("payInfo-----<", responseInfo.result);
					Gson gson=new Gson();
					// Each field of the parsed reply is copied into the PayReq, while the package
					// value and extData are fixed strings.
					WxPayInfo data=gson.fromJson(responseInfo.result,WxPayInfo.class);
					PayReq req = new PayReq();
					req.appId = data.appid;
					req.partnerId = data.partnerid;
					req.prepayId = data.prepayid;
					req.nonceStr = data.noncestr;
					req.timeStamp = data.timestamp;
					req.packageValue = "Sign=WXPay";
					req.sign = data.sign;
					req.extData = "app data"; // optional
					// Hands the request to the WeChat app; the pay result is not handled in this
					// class.
					api.sendReq(req);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// The duration 1 is Toast.LENGTH_LONG.
					Toast.makeText(HomeActivity.this, "调起微信支付失败", 1).show();
				}
			});
	}

	private void showShare() {
		// ShareSDK is initialised before the share sheet is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setText(" 其实我一直很好奇，在你眼中，我到底是怎样的人......");
		oks.setTitle(" 真心求鉴定！");
		// The title link and the content link both point to the same page, keyed by the user value
		// from imUsers.
		oks.setTitleUrl("http://www.mbti-site.example/mbti/dati_hr_4_m.asp?t=" + imUsers.getUser());
		oks.setImageUrl("http://www.mbti-site.example/img/jiandingsmall200.png");
		oks.setUrl("http://www.mbti-site.example/mbti/dati_hr_4_m.asp?t=" + imUsers.getUser());
		oks.setImagePath(TEST_IMAGE);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Writes the share_xj drawable once as a PNG at quality 100 into the ShareSDK cache directory
	 * and reuses the file on later starts; any Throwable is printed and leaves TEST_IMAGE null.
	 */
	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			TEST_IMAGE =  cachePath + FILE_NAME;
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_xj);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so events stop reaching this finished activity.
		EventBus.getDefault().unregister(this);
	}

}
