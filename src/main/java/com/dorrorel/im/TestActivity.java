/*
 * Runs a twelve-question, two-choice test. onCreate asks TestService for the questions. The A and
 * B buttons each record one answer digit, advance the shared indexs counter, shade the matching
 * progress cell and load the next question. After the twelfth answer, the collected string is sent
 * back to the service along with the phone and sex taken from the launching Intent. A reply with
 * status Success hands the MBTI value back to the caller and closes the activity.
 */
package com.dorrorel.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Test;
import com.dorrorel.im.service.TestService;
import com.dorrorel.im.tools.ImUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;

@SuppressLint("ResourceAsColor")
public class TestActivity extends BaseActivity {

	@ViewInject(R.id.btnA)
	private TextView testA;
	@ViewInject(R.id.btnB)
	private TextView testB;
	@ViewInject(R.id.tv_title)
	private TextView testTitle;
	@ViewInject(R.id.tv_1)
	private TextView tv1;
	@ViewInject(R.id.tv_2)
	private TextView tv2;
	@ViewInject(R.id.tv_3)
	private TextView tv3;
	@ViewInject(R.id.tv_4)
	private TextView tv4;
	@ViewInject(R.id.tv_5)
	private TextView tv5;
	@ViewInject(R.id.tv_6)
	private TextView tv6;
	@ViewInject(R.id.tv_7)
	private TextView tv7;
	@ViewInject(R.id.tv_8)
	private TextView tv8;
	@ViewInject(R.id.tv_9)
	private TextView tv9;
	@ViewInject(R.id.tv_10)
	private TextView tv10;
	@ViewInject(R.id.tv_11)
	private TextView tv11;
	@ViewInject(R.id.tv_12)
	private TextView tv12;

	/**
	 * One-based number of the question being answered; reaching 13 means all twelve have been
	 * answered.
	 */
	private int indexs = 1;
	private Intent intent;
	private TextView[] tvArr = { tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9,
			tv10, tv11, tv12 };
	private List<IM_Test> listTest;
	private TestService service;
	/**
	 * Holds one character per answer in question order, "1" for A and "0" for B; for example, A,
	 * B, B gives "100".
	 */
	private String ask = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_test);
		intent = getIntent();
		initBar();
		titleBar.setTitle("MATCH类型测试");
		titleBar.getBackButton().setVisibility(View.VISIBLE);
		service = new TestService(this);
		getTest();
	}

	@OnClick(R.id.btnA)
	public void aType(View view) {
		// Until the twelve questions have arrived there is nothing to answer.
		if (listTest == null || listTest.size() < 12) return;
		// The counter advances first, so upUI and settest both see the next question number.
		indexs += 1;
		upUI();
		ask += "1";
		// Clicks after the twelfth still append a digit, so cutting back to 12 keeps only the
		// first twelve answers for submission.
		if (ask.length() > 12) {
			ask = ask.substring(0, 12);
		}
		// After the twelfth click indexs is 13, so the answers are submitted instead of a
		// thirteenth question being loaded.
		if (indexs > 12) {
			showLog("ask", ask);
			getMBTI();
		} else {
			settest(indexs);
		}

	}

	@OnClick(R.id.btnB)
	public void bType(View view) {
		if (listTest == null || listTest.size() < 12) return;
		indexs += 1;
		upUI();
		ask += "0";
		if (ask.length() > 12) {
			ask = ask.substring(0, 12);
		}
		if (indexs > 12) {
			showLog("ask", ask);
			getMBTI();
		} else {
			settest(indexs);
		}
	}

	/**
	 * The switch reads indexs only when the posted runnable runs on the UI thread, so it shades
	 * the cell for the already-advanced number; values above 12 match no case and change nothing.
	 */
	private void upUI() {
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						switch (indexs) {
						case 1:
							tv1.setBackgroundResource(R.color.test_bg);
							break;
						case 2:
							tv2.setBackgroundResource(R.color.test_bg);
							break;
						case 3:
							tv3.setBackgroundResource(R.color.test_bg);
							break;
						case 4:
							tv4.setBackgroundResource(R.color.test_bg);
							break;
						case 5:
							tv5.setBackgroundResource(R.color.test_bg);
							break;
						case 6:
							tv6.setBackgroundResource(R.color.test_bg);
							break;
						case 7:
							tv7.setBackgroundResource(R.color.test_bg);
							break;
						case 8:
							tv8.setBackgroundResource(R.color.test_bg);
							break;
						case 9:
							tv9.setBackgroundResource(R.color.test_bg);
							break;
						case 10:
							tv10.setBackgroundResource(R.color.test_bg);
							break;
						case 11:
							tv11.setBackgroundResource(R.color.test_bg);
							break;
						case 12:
							tv12.setBackgroundResource(R.color.test_bg);
							break;
						}
					}
				});
			};
		}.start();
	}

	private void settest(int index) {
		// Uses the indexs field rather than the parameter; indexs 1 maps to list position 0.
		IM_Test test = listTest.get(indexs - 1);
		testTitle.setText(indexs + "、" + test.getQuestion());
		testA.setText("  A、" + test.getA1());
		testB.setText("  B、" + test.getA2());
	}

	private void getTest() {
		// Builds the request map for the service; the Type entry selects which server action runs.
		param = new HashMap<String, String>();
		param.put("Type", "GetQuestions");
		service.getTest(new getTestCallBack(String.class), param);
	}

	class getTestCallBack extends DataCallBack<String> {

		public getTestCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(String result) {
			// Line breaks in the reply are turned into <br> before Gson parses it.
			String json = replaceEnter(result.trim().toString());
			Gson gson = new Gson();
			Type listType = new TypeToken<List<IM_Test>>() {
			}.getType();
			// The button handlers check this list and ignore clicks until it holds at least twelve
			// questions.
			listTest = gson.fromJson(json, listType);
			if (listTest.size() > 0) {
				settest(indexs);
			}
		}

		@Override
		public void onFail(HttpException arg0) {
			showToast("获取数据异常请重新打开");
		}

	}

	public String replaceEnter(String oldString) {

		// CRLF comes first in the alternation so it becomes a single <br>; for example, "a\r\nb"
		// becomes "a<br>b".
		Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
		Matcher m = p.matcher(oldString);
		String after = m.replaceAll("<br>");
		return after;
	}

	private void getMBTI() {
		param = new HashMap<String, String>();
		param.put("Type", "GetAnswer");
		// Phone and sex come from the Intent that started this activity and are sent alongside the
		// twelve-digit answer string.
		param.put("phone", intent.getStringExtra("phone"));
		param.put("Answer", ask);
		param.put("Sex", intent.getStringExtra("sex"));
		service.getTest(new getMBTICallBack(String.class), param);
	}

	class getMBTICallBack extends DataCallBack<String> {

		public getMBTICallBack(Type type) {
			super(type);
		}

		@Override
		public void onFail(HttpException arg0) {
			showToast("获取数据异常请重新打开");
			finish();
		}

		@Override
		public void onSuccess(String result) {
			String stutes = ImUtils.getStutes(result);
			IM_Result ir = ImUtils.getIM_Result(result);
			// Any status other than Success leaves the activity open without a message.
			if (stutes.equals("Success")) {
				Intent it = new Intent();
				it.putExtra("mbit", ir.getMBTI());
				// The caller receives result code 101010, with the type stored under the extra
				// "mbit".
				setResult(101010, it);
				finish();
			}
		}

	}

}
