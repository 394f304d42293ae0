/*
 * Shows how well a friend's personality matches the local user's. onCreate reads the local user's
 * score and the friend's phone from the launching intent, then asks the server for that user.
 * GetInfoCallBack stores the reply. When both users have a sex, an MBTI code and a non-zero score,
 * it hands control to zhishu, which computes the match index, fills the labels and animates the
 * circle gauge. The share button reads the same users and zhishu fields, so it repeats the last
 * computed result.
 */
package com.dorrorel.im;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;
import at.grabner.circleprogress.UnitPosition;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.service.UserService;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * 好友信息
 */
public class RegisteredFirendActivity extends BaseActivity {
	/**
	 * Starts as an empty user and is replaced by the server reply; zhishu and showShare both read
	 * it.
	 */
	private IM_Users users;
	private UserService userserver;
	private DataService service;
	String phone;
	/**
	 * Match index computed by zhishu and reused by the share text.
	 */
	double zhishu;
	/**
	 * Scores of the local user and of the friend, parsed from their string fields; if either is 0
	 * the match panel stays hidden.
	 */
	double Fen_me;
	double Fen_ta;
	@ViewInject(R.id.circleView)  private CircleProgressView mCircleView;
	@ViewInject(R.id.tv_mbits) private TextView tv_mbits;
	@ViewInject(R.id.zhishus) private TextView zhishus;
	@ViewInject(R.id.bfb) private TextView bfb;
	@ViewInject(R.id.lay_zhishu) private RelativeLayout lay_zhishu;
	@ViewInject(R.id.share) private Button share;
	private  int access = 0;
	/**
	 * Animation target, overwritten with the index in zhishu before the gauge animates.
	 */
	float total = 3f;
	private int duration = 5000; // milliseconds
	/**
	 * Milliseconds per point of the index, derived from duration in zhishu.
	 */
	private long divide = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_friend_info_new);
		initBar();
		titleBar.setTitle("好友信息");
		titleBar.getBackButton().setVisibility(View.VISIBLE);
		// The gauge runs from 0 to 100 and prints its value with one decimal, on the same scale as
		// the index.
		mCircleView.setMaxValue(100);
		mCircleView.setValue(0);
		mCircleView.setTextSize(70);
		mCircleView.setUnitSize(40);
		mCircleView.setTextMode(TextMode.VALUE);
		mCircleView.setDecimalFormat(new DecimalFormat("0.0"));
		mCircleView.setUnitPosition(UnitPosition.RIGHT_BOTTOM);
		users = new IM_Users();
		// Parsing throws if the stored score is not numeric.
		Fen_me = Float.parseFloat(getLocalUser().getFen());
		service = new DataService(this);
		userserver = new UserService(this);
		phone = getIntent().getStringExtra("phone");
		showLog("phone", phone);
	    GetInfoByPhone();
	}

	/**
	 * Sends the lookup by phone; GetInfoCallBack handles the reply asynchronously.
	 */
	private void GetInfoByPhone() {
		param = new HashMap<String, String>();
		param.put("Type", "GetInfoByPhone");
		param.put("phone", phone);
		userserver.GetUser(new GetInfoCallBack(IM_Users.class), param);
	}
	private void zhishu(){
		zhishu=0;
		showLog("zhishu",zhishu+"");
		showLog("n",users.getMBTICode()+"");
		showLog("nv",getLocalUser().getMBTICode()+"");
		// Equal codes score by how close the two scores are: 100 minus a tenth of their gap, so
		// scores 80 and 30 give 100 - 5 = 95.
		if(users.getMBTICode().equals(getLocalUser().getMBTICode())){
			zhishu=100- Math.abs(Fen_me-Fen_ta)/10;
			showLog("zhishu",zhishu+"");
		}else{
			// Otherwise each letter position that matches, compared without case, adds a weight;
			// INTJ against INFP matches positions 0 and 1 for 14.3 + 45.9 = 60.2. Both codes need
			// at least four characters.
			char[] MBTI_me = getLocalUser().getMBTICode().toLowerCase().toCharArray(); // 将字符串转为字符数组
			char[] MBTI_ta = users.getMBTICode().toLowerCase().toCharArray(); // 将字符串转为字符数组
			if(MBTI_me[0]==MBTI_ta[0]){
				zhishu+=14.3;
			}showLog("zhishu1",zhishu+"");
			if(MBTI_me[1]==MBTI_ta[1]){
				zhishu+=45.9;
			}showLog("zhishu2",zhishu+"");
			if(MBTI_me[2]==MBTI_ta[2]){
				zhishu+=27.3;
			}
			showLog("zhishu3",zhishu+"");
			if(MBTI_me[3]==MBTI_ta[3]){
				zhishu+=14.3;
			}showLog("zhishu4",zhishu+"");
			
		}
		// Only the friend's sex picks the wording; an index of exactly 0, as when no letter
		// matches, gets the opposite-personalities text.
		if(users.getSex().equals("男")){
			if(zhishu==0){
				tv_mbits.setText("你们是截然相反的两种性格\n    "+users.getUsername()+"和我的性格匹配指数");
			}else{
			if(getLocalUser().getSex().equals("男")){
				tv_mbits.setText(users.getUsername()+"和我的性格匹配指数(男男)");
			}else{
				tv_mbits.setText(users.getUsername()+"和我的性格匹配指数");
			}
			}
		}else{
			if(zhishu==0){
				tv_mbits.setText("你们是截然相反的两种性格\n    "+users.getUsername()+"她和我的性格匹配指数");
			}else{
				if(getLocalUser().getSex().equals("男")){
					tv_mbits.setText(users.getUsername()+"和我的性格匹配指数");
				}else{
					tv_mbits.setText(users.getUsername()+"和我的性格匹配指数(女女)");
				}
				
			}
		}
		DecimalFormat format = new DecimalFormat("0.0 ");
		zhishus.setText(format.format(zhishu)+"分");
		if(users.getSex().equals("男")){
			if(zhishu==0){
				bfb.setText("打败了0%和他匹配的人");
			}else{
				// The beaten share is the index minus 10.5, so 60.2 gives 49.7%.
				bfb.setText("打败了"+ format.format(zhishu-10.5)+"%和他匹配的人");
			}
		}else{
			if(zhishu==0){
				bfb.setText("打败了0%和她匹配的人");
			}else{
				bfb.setText("打败了"+ format.format(zhishu-10.5)+"%和她匹配的人");
			}
		}
	
		
		if(users.getSex().equals("男")){
			share.setText("告诉他匹配结果");
		}else{
			share.setText("告诉她匹配结果");
		}
		total = (float) zhishu;
		// Adding 0.5 before the cast rounds the result: 5000 / 60.2 ≈ 83.06 becomes 83 ms.
		divide = (long) (duration / total+0.5); // calculate time interval of every +1% increase
		// Animates the gauge from its current value up to the index over 1200 ms.
		mCircleView.setValueAnimated(total, 1200);
	}
	class GetInfoCallBack extends DataCallBack<IM_Users> {

		public GetInfoCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(IM_Users result) {
			// A null reply, or a failure in onFail, leaves the panel hidden and users unchanged.
			if (result != null) {
				users = result;
				Log.e("userx",result.toString());
				// The phone comes from the intent rather than the reply, and the portrait is
				// cleared.
				users.setPhone(phone);
				users.setPortrait("");
				Fen_ta=Float.parseFloat(users.getFen());
				showLog(users.getSex());
				showLog(getLocalUser().getSex());
				// Every input the index needs must be present before zhishu runs, because it
				// indexes into both codes and compares both sexes.
				if(!users.getSex().equals("")&&!getLocalUser().getSex().equals("")&&!users.getMBTICode().equals("")&&!getLocalUser().getMBTICode().equals("")&&Fen_me!=0&&Fen_ta!=0){
					lay_zhishu.setVisibility(View.VISIBLE);
					zhishu();
				}
			}

		}

		@Override
		public void onFail(HttpException e) {

		}
	}
	/**
	 * 分享
	 */
	@OnClick({R.id.share})
	public void types(View view) {
		switch (view.getId()) {
		case R.id.share:
			showShare();
			break;
		}
	}
	 private void showShare() {
		 DecimalFormat format = new DecimalFormat("0.0 ");
		 // The SDK is initialised before OnekeyShare is built; one message with the index and the
		 // beaten share serves as both title and text.
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		oks.setText(users.getUsername()+"："+"你和我的匹配指数是 "+format.format(zhishu)+"分"+"，咱俩的匹配打败了"+ format.format(zhishu-10.5)+"的人。默契神器戳这里获取："+ "http://dwz.cn/2crimv");
		oks.setTitle(users.getUsername()+"："+"你和我的匹配指数是 "+format.format(zhishu)+"分"+"，咱俩的匹配打败了"+ format.format(zhishu-10.5)+"的人。默契神器戳这里获取："+ "http://dwz.cn/2crimv");

        // 启动分享GUI
		oks.show(this);
	 }




}
