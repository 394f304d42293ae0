/*
 * Composes a post made of text, optional images and an optional position, then sends it to
 * AppConstant.API_URL. It starts with image paths from the Intent extra "images". The user can add
 * images through MultiImageSelectorActivity or remove them from a horizontal one-row grid, and can
 * fill the position from an AMap location fix. Publishing first sends the Base64-encoded text as
 * SetTalkAbout and keeps the response body as talkId. Images are then uploaded one at a time, each
 * request started from the previous one's success callback and tagged with that talkId. A failed
 * text post leaves the screen open; a failed image upload closes it.
 */
package com.dorrorel.im.friend;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dorrorel.im.R;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.lidroid.xutils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PublishAct extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 11;
    private HorizontalScrollView mScrollGridView;
    private GridView mImageGridView;
    private EmojiconEditText mContent;
    private LinearLayout mBack;
    private TextView mPublish;
    private ImageView mAddImage;
    private ImageGridAdapter gridAdapter;
    /**
     * Local file paths of the chosen images, replaced in onCreate by the Intent list. The grid
     * adapter, the grid sizing and the uploads all read this list.
     */
    private List<String> datas = new ArrayList<>();
    private ProgressDialog dialog;
    private TextView mPosition;
    /**
     * Filled with the full address from a successful location fix and sent as Position; it stays
     * empty if no fix arrives.
     */
    private String city = "";

    //Location
    private MapLocation location;
    private LinearLayout positionBtn;
    /**
     * Location stops after the first callback, whether it succeeded or not, so only one fix is
     * taken per button press. An error code of 0 means success; a null callback is ignored.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    city = amapLocation.getAddress();
                    mPosition.setText(city);
                    location.stopLocation();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    location.stopLocation();
                    Toast.makeText(PublishAct.this, "定位失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_publish);

        mBack = (LinearLayout) findViewById(R.id.back);
        mPublish = (TextView) findViewById(R.id.publish);
        mImageGridView = (GridView) findViewById(R.id.grid_image);
        mAddImage = (ImageView) findViewById(R.id.add_image);

        mScrollGridView = (HorizontalScrollView) findViewById(R.id.scrollGridView);
        mContent = (EmojiconEditText) findViewById(R.id.content);
        // The TextWatcher callbacks only log the text; publishing reads the field directly.
        mContent.addTextChangedListener(this);
        mPosition = (TextView) findViewById(R.id.position);
        positionBtn =(LinearLayout) findViewById(R.id.positionBtn);

        mBack.setOnClickListener(this);
        mPublish.setOnClickListener(this);
        mAddImage.setOnClickListener(this);
        positionBtn.setOnClickListener(this);

        mScrollGridView.setVisibility(View.VISIBLE);

        datas = getIntent().getStringArrayListExtra("images");
        Log.e("select_image111--->", "" + datas.size());

        gridAdapter = new ImageGridAdapter();
        mImageGridView.setAdapter(gridAdapter);
        scrollGridView(datas);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.e("onTextChanged:" + s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.e("afterTextChanged:" + s.toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.publish:
                String content = mContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(PublishAct.this, "请填写内容在发布", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The user's phone is required because every request sends it as MyUserId.
                if (GlobalItem.imUsers == null || StringUtils.isEmpty(GlobalItem.imUsers.getPhone())) {
                    Toast.makeText(this, "无效用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog has to exist before the request starts, since both callbacks dismiss
                // it.
                showProgressDialog();
                getDataServer(content);

                break;
            case R.id.add_image:
                selectImage();
                break;
            case R.id.positionBtn:
                // On API 23 and later, location starts only once coarse location is granted.
                // Otherwise both location permissions are requested with code 111, and
                // onRequestPermissionsResult picks it up from there. Older versions start location
                // right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 111);
                    } else {
                        location = new MapLocation(getApplication(), mLocationListener);
                    }
                } else {
                    location = new MapLocation(getApplication(), mLocationListener);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 111 is the request code used in onClick for the location permission. Location starts
        // only when coarse location, the one onClick checks, was granted.
        if (requestCode == 111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            location = new MapLocation(getApplication(), mLocationListener);
        }
    }


    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT inserts line
     * breaks into the encoded text.
     */
    public String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        String stringBitmap = Base64.encodeToString(bytes, Base64.DEFAULT);
        return stringBitmap;
    }

    /**
     * Holds the SetTalkAbout response body, sent as TAId with every image upload so the server can
     * attach the images to the post.
     */
    private String talkId = "";
    private Handler mHandler = new Handler();

    private void getDataServer(String content) {
        LogUtils.e("发布的文本:" + content);
        // Text goes out Base64Util-encoded; MessageAct decodes comments with Base64Util.decode.
        String contentStr = Base64Util.encode(content);
        LogUtils.e("发布的文本加密后:" + contentStr);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "SetTalkAbout");
        params.addBodyParameter("MyUserId", GlobalItem.imUsers.getPhone());
        params.addBodyParameter("Talk", contentStr);
        params.addBodyParameter("Position", city);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConstant.API_URL,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        talkId = responseInfo.result;
                        // With images selected, the dialog stays open while uploadImage runs;
                        // without images the activity finishes here.
                        if (datas.size() > 0) {
                            uploadImage();
                        } else {
                            Intent intent = new Intent();
                            // Same result intent as the one set after the last image upload, so
                            // the caller gets the same result either way.
                            intent.addFlags(2);
                            setResult(RESULT_OK,intent);

                            dialog.dismiss();
                            Toast.makeText(PublishAct.this, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The screen stays open with the text, so the user can publish again.
                        dialog.dismiss();
                        Toast.makeText(PublishAct.this, "发布失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void showProgressDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("引爆中......");
        dialog.setMessage("机器人小M正在审图(15秒左右)，请稍等....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Index of the image being uploaded. It only advances in the success callback, so uploads
     * never overlap.
     */
    private int count = 0;

    private void uploadImage() {

        // This client is built with a 10000 ms timeout, unlike the default one used for the text
        // post.
        HttpUtils httpUtils = new HttpUtils(10000);
        RequestParams params = new RequestParams();
        ImageUtils utils = new ImageUtils();
        // Each image is compressed by ImageUtils and then Base64-encoded into the Icon parameter;
        // Num tells the server the total image count.
        Bitmap image = utils.compressImage(datas.get(count));
        String imageBase64 = bitmaptoString(image);
        Log.e("base64--->", imageBase64);
        params.addBodyParameter("Type", "UpdateTalkImg");
        params.addBodyParameter("MyUserId", GlobalItem.imUsers.getPhone());
        params.addBodyParameter("fileType", "jpg");
        params.addBodyParameter("TAId", talkId);
        params.addBodyParameter("Icon", imageBase64);
        params.addBodyParameter("Num", datas.size() + "");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConstant.API_URL,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("success--->", responseInfo.result);
                        if (responseInfo.result.equals("1")) {

                        }
                        // Example with 3 images: successes at count 0 and 1 advance to the next
                        // upload. The success at count 2 schedules finish 1000 ms later through
                        // mHandler.
                        if (count == datas.size() - 1) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.addFlags(2);
                                    setResult(RESULT_OK,intent);

                                    dialog.dismiss();
                                    finish();
                                }
                            }, 1000);
                        } else {
                            count++;
                            uploadImage();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("error--->", error.toString());
                        dialog.dismiss();
                        Toast.makeText(PublishAct.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
        );
    }

    /**
     * Each pick allows the camera and at most 6 images in multi-select mode. Picks are appended to
     * datas, so the total can grow past 6 over several picks.
     */
    private void selectImage() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 6);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Sizes the grid as one row with one column per image, called after every change to datas.
     * Example: density 2 and 3 images give a width of 3*110*2 = 660 px and 200 px columns. The 10
     * px spacing is not scaled by density.
     */
    private void scrollGridView(List<String> path) {
        int size = path.size();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        int gridviewWidth = (int) (size * (100 + 10) * density);
        int itemWidth = (int) (100 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        mImageGridView.setLayoutParams(params); // 重点
        mImageGridView.setColumnWidth(itemWidth); // 重点
        mImageGridView.setHorizontalSpacing(10);
        mImageGridView.setStretchMode(GridView.NO_STRETCH);
        mImageGridView.setNumColumns(size); // 重点
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receive the result returned by imagePicker
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // New paths are appended to the current list rather than replacing it.
                List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                datas.addAll(path);
                Log.e("select_image2222-->", "" + datas.size());
                if (path != null && path.size() > 0) {
                    mScrollGridView.setVisibility(View.VISIBLE);
                    gridAdapter.notifyDataSetChanged();
                    scrollGridView(datas);
                }
            }
        }
    }

    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each image is loaded from its local file; a null or empty path shows the add_image
            // drawable instead.
            View inflate = getLayoutInflater().inflate(R.layout.i_image_grid, null);
            ImageView mImageView = (ImageView) inflate.findViewById(R.id.item_image);
            ImageView mDeleteImage = (ImageView) inflate.findViewById(R.id.item_delete);
            if (datas.get(i) != null && !TextUtils.isEmpty(datas.get(i))) {
                Picasso.with(PublishAct.this).load(new File(datas.get(i))).into(mImageView);
            } else {
                mImageView.setImageResource(R.drawable.add_image);
            }

            mDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured when the row was built.
                    // notifyDataSetChanged rebuilds every row, so the captured positions match the
                    // list again afterwards. The grid is resized, and its scroll view is hidden
                    // once no images are left.
                    datas.remove(i);
                    scrollGridView(datas);
                    if (datas.size() < 1) {
                        mScrollGridView.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            });
            return inflate;
        }
    }

}
