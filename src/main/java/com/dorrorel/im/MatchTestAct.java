/*
 * Runs a twelve-question two-choice quiz and returns a result code to the caller. onCreate parses
 * the embedded JSON question array into a list of IM_Test with Gson and shows the first question.
 * itemClick records each tap as "1" for A or "0" for B in ask, advances pos and moves the progress
 * bar. After the twelfth answer, getTestResult posts the answers with the phone and sex intent
 * extras, then finishes with the returned MBTI value. The fields pos, ask, progress and questions
 * are shared state across these calls.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Test;
import com.dorrorel.im.tools.ImUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Pattern;

public class MatchTestAct extends BaseActivity {

    @ViewInject(R.id.mTitle)
    TextView mTitle;
    @ViewInject(R.id.mTest1)
    TextView mTest1;
    @ViewInject(R.id.mTest2)
    TextView mTest2;
    @ViewInject(R.id.mProgress)
    ProgressBar mProgress;

    @ViewInject(R.id.mProgressValue)
    TextView mProgressValue;
    /**
     * Holds the parsed questions in display order, indexed from 0 while pos counts from 1.
     */
    private List<IM_Test> questions;
    /**
     * One-based number of the question on screen; it reaches 13 once all twelve answers are in.
     */
    private int pos = 1;
    /**
     * Answer string built one character per tap, so "10..." means A then B; it is sent as the
     * Answer parameter.
     */
    private String ask = "";
    private int progress;
    /**
     * JSON array of twelve objects, each with question, a1 and a2 keys; the padding spaces inside
     * the values are kept, since only the whole string is trimmed.
     */
    private String question = "[{\"question\":\"下列哪一件事听起来比较吸引你？                                                                                     \",\"a1\":\"与恋人到有很多人且社交活动频繁的地方。                               \",\"a2\":\"呆在家中与恋人做一些特别的事情，例如说观赏一部有趣的录影带并享用你最喜欢的外卖食物。        \"},{\"question\":\"当和某人分手时：                                                                                            \",\"a1\":\"你通常让自己的情绪深陷其中，很难抽身出来。                             \",\"a2\":\"虽然你觉得受伤，但一旦下定决心，你会直截了当将过去恋人的影子甩开。                \"},{\"question\":\"当与一个人交往时，你倾向于看重：                                                                                    \",\"a1\":\"情感上的相容性：表达爱意和对另一半的需求很敏感。                          \",\"a2\":\"智慧上的相容性：沟通重要的想法；客观地讨论和辩论事情。                       \"},{\"question\":\"过去，你的爱人和恋人倾向对你说：                                                                                    \",\"a1\":\"你难道不可以安静一会儿吗？                                     \",\"a2\":\"可以请你从你的世界中出来一下吗？                                  \"},{\"question\":\"当你对一个约会觉得放心时，你偏向谈论：                                                                                 \",\"a1\":\"未来，关于改进或发明事物和生活的种种可能性。                            \",\"a2\":\"实际的、具体的、关于“此时此地”的事物。例如，你也许会谈论品酒的好方法，或你即将要参加的新奇旅程。 \"},{\"question\":\"在约会中，你通常：                                                                                           \",\"a1\":\"整体来说很健谈。                                          \",\"a2\":\"较安静并保留，直到你觉得舒服。                                   \"},{\"question\":\"在第一次约会中：                                                                                            \",\"a1\":\"若你所约的人来迟了，你会很不高兴。                                 \",\"a2\":\"一点儿都不在乎，因为你自己常常迟到。                                \"},{\"question\":\"你是这类型的人：                                                                                            \",\"a1\":\"与其活在现实中，不如活在想像里。                                  \",\"a2\":\"与其活在想像里，不如活在现实中。                                  \"},{\"question\":\"你偏好：                                                                                                \",\"a1\":\"事先知道约会的行程：要去哪里、有谁参加、你会在那里多久、该如何打扮。                \",\"a2\":\"让约会自然地发生，不做太多事先的计划。                               \"},{\"question\":\"你通常：                                                                                                \",\"a1\":\"偏向于去想像一大堆关于即将来临的约会的事情。                            \",\"a2\":\"偏向于拘谨地想象即将来临的约会，只期待让它自然地发生。                       \"},{\"question\":\"当你不同意恋人的想法时：                                                                                        \",\"a1\":\"你尽可能地避免伤害对方的感情；若是会对对方造成伤害的话，你就不会说。                \",\"a2\":\"你通常毫无保留地说话，并且对情人直言不讳，因为对的就是对的。                    \"},{\"question\":\"若你有时间和金钱，你的朋友邀请你到国外度假，并且在前一天才通知，你会：                                                                 \",\"a1\":\"必须先检查你的时间表。                                       \",\"a2\":\"立刻收拾行装。                                           \"}]";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_match_test);
        initBar();
        titleBar.setTitle("类型测试");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        // Progress starts at 0 and gains 8 per answer, so it reaches 88% after the eleventh answer
        // and never 100%.
        mProgress.setMax(100);
        // Line breaks are turned into "<br>" before Gson parses the text, so any break inside a
        // value reaches the screen as that tag.
        String str = replaceEnter(question.trim().toString());
        Gson gson = new Gson();
        Type listType = new TypeToken<List<IM_Test>>() {
        }.getType();
        questions = gson.fromJson(str, listType);
        // pos is 1 here, so the first entry of the list is shown.
        setQuestions(pos);
    }


    private void setQuestions(int pos) {
        // Converts the one-based pos to a list index; pos 1 reads element 0, and a pos past the
        // list size would throw.
        IM_Test test = questions.get(pos - 1);
        mTitle.setText(pos + "、" + test.getQuestion());
        mTest1.setText("  A、" + test.getA1());
        mTest2.setText("  B、" + test.getA2());
    }


    /**
     * Loads the question list from the server instead of the embedded string, then redraws the
     * current question; a failed request leaves the list and screen as they were.
     */
    private void getTestQuestions() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetQuestions");
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        String str = replaceEnter(result.trim().toString());
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<IM_Test>>() {
                        }.getType();
                        // Replaces the whole list, so pos keeps pointing at the same number in the
                        // new data.
                        questions = gson.fromJson(str, listType);
                        setQuestions(pos);
                        Log.e("result", str);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }


    /**
     * Posts the collected answers; the phone and sex values come straight from this activity's
     * launch intent.
     */
    private void getTestResult() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetAnswer");
        params.addBodyParameter("phone", getIntent().getStringExtra("phone"));
        params.addBodyParameter("Answer", ask);
        params.addBodyParameter("Sex", getIntent().getStringExtra("sex"));

        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // The reply is read twice by ImUtils, once for its status text and once as
                        // an IM_Result.
                        String stutes = ImUtils.getStutes(result);
                        IM_Result ir = ImUtils.getIM_Result(result);
                        // Only a "Success" status ends the quiz; any other status leaves the
                        // activity open with no message.
                        if (stutes.equals("Success")) {
                            Intent it = new Intent();
                            it.putExtra("mbit", ir.getMBTI());
                            // The caller receives result code 101010 with the MBTI value under the
                            // "mbit" extra.
                            setResult(101010, it);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToast("获取数据异常请重新打开");
                        // A failed request shows a toast and closes the activity, so the quiz must
                        // be taken again from the start.
                        finish();
                    }
                });
    }

    /**
     * 将换行符替换为&lt;br&gt;
     */
    public String replaceEnter(String oldString) {
        // The two-character "\r\n" alternative comes first, so a Windows line ending becomes one
        // "<br>" rather than two; for example "a\r\nb" becomes "a<br>b".
        Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
        String newString = pattern.matcher(oldString).replaceAll("<br>");
        return newString;
    }

    private void updateProgress() {
        // Each step adds a fixed 8, with no link to the question count.
        progress = progress + 8;
        mProgress.setProgress(progress);
        mProgressValue.setText(progress + "%");

    }

    @OnClick({R.id.mTest1,
            R.id.mTest2}
    )
    public void itemClick(View v) {
        // The A choice appends "1" and the B choice appends "0"; any other view id leaves ask
        // unchanged but still advances pos.
        switch (v.getId()) {
            case R.id.mTest1:
                ask = ask + "1";
                break;
            case R.id.mTest2:
                ask = ask + "0";
                break;
        }
        pos++;
        // Keeps ask at most twelve characters, even if more taps arrive while the result request
        // is still pending.
        if (ask.length() > 12) {
            ask = ask.substring(0, 12);
        }
        // With pos starting at 1, the twelfth tap makes pos 13 and sends the answers instead of
        // showing a question.
        if (pos > 12) {
            Log.e("ask--->", ask);
            getTestResult();
        } else {
            updateProgress();
            setQuestions(pos);
        }
    }
}
