/*
 * Shows and edits the signed-in user's profile: avatar, name, sex, age, a personality test type,
 * city, and a choice that leads either to a friend screen or to a WeChat payment. On every resume
 * it logs in again with the locally stored phone and password. It then saves the returned user to
 * preferences, the local model, GlobalItem and the Rong current user, and only after that fills
 * the views. An avatar change runs as a chain through onActivityResult: pick from the album or
 * camera, copy to a file under matchPath, crop that file in place, decode it, then upload it as
 * Base64 and update the stored portrait. Payment goes from the choice dialog to an amount dialog
 * that sets mMoney, then to a server request whose reply becomes a WeChat PayReq.
 */
package com.dorrorel.im;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.friend.FriendAct;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.model.WxPayInfo;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.tools.HeadImageUtils;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.PrefsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.ui.CustomProgressHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mrwujay.cascade.activity.CityMainActivity;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

public class UserInfoAct extends BaseActivity {
    @ViewInject(R.id.mAvatar)
    ImageView mAvatar;
    @ViewInject(R.id.mCity)
    TextView mCity;

    public CustomProgressHelper progressHelper;
    private DataService service;
    @ViewInject(R.id.mName)
    TextView mName;
    @ViewInject(R.id.mSex)
    TextView mSex;
    @ViewInject(R.id.mYear)
    TextView mYear;
    @ViewInject(R.id.mMoral)
    TextView mMoral;

    @ViewInject(R.id.mTestType)
    TextView mTestType;

    /**
     * Starts as the locally saved user and is replaced by the parsed login reply in restartLogin;
     * initData reads from it, and the edit intents copy its age, sex and phone.
     */
    private IM_Users users;
    /**
     * Choice in the dialog from showItemDialog: 1 opens FriendAct and 2 opens the amount dialog;
     * it is reset to 1 each time that dialog opens.
     */
    int flag;
    /**
     * The checkbox currently ticked in the amount dialog, or null while none is; OK there proceeds
     * only when it is non-null.
     */
    CheckBox mType;

    private String matchPath;//保存头像路径
    /**
     * Uri of the working image file that the crop step reads and writes; set by the camera button
     * or by convertUri after an album pick.
     */
    private Uri imageUri;
    /**
     * Cropped bitmap decoded before the upload; it is shown in mAvatar only once the server
     * confirms the upload.
     */
    private Bitmap bm;

    /**
     * Path of the working image file under matchPath until upFiles runs, after which it holds that
     * file's Base64 text; the next camera or album pick sets a new path.
     */
    private String picPath = "";

    /**
     * WeChat API handle, registered once in onCreate and used by getPayInfo to hand the payment
     * request to WeChat.
     */
    private IWXAPI api;

    /**
     * Amount sent as Qty in the payment request: 100, 300 or 1000, depending on the row chosen in
     * the amount dialog.
     */
    int mMoney;

    /**
     * Device IPv4 address, read once in onCreate and sent as IP with the payment request; empty
     * when none is found.
     */
    private String ip = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_user_info);
        initBar();
        titleBar.setTitle("个人信息");
        titleBar.getBackButton().setVisibility(View.VISIBLE);

        // The handle has to be registered before getPayInfo can send a PayReq through it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        ip = getPhoneIp();

        service = new DataService(this);
        progressHelper = new CustomProgressHelper(this);
        users = getLocalUser();//登录返回之前先用本地保存的用户

        // Working folder for avatar images; mkdir creates only this last level, so it relies on
        // the external storage root already existing.
        matchPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/match/";
        File match = new File(matchPath);
        if(!match.exists()){
            match.mkdir();
        }
    }

    /**
     * Fills the views from users. restartLogin is the only caller, so the views keep their layout
     * contents until a login reply arrives. A null or empty portrait falls back to the icon_male
     * background; otherwise Picasso loads it asynchronously.
     */
    private void initData(){
        if(users.getPortrait()!=null && users.getPortrait().length()>0){
            Picasso.with(this).load(users.getPortrait()).into(mAvatar);
        }else {
            mAvatar.setBackgroundResource(R.drawable.icon_male);
        }
        mName.setText(users.getUsername());
        mSex.setText(users.getSex());
        mMoral.setText(users.getMoral());
        mYear.setText(users.getAge());
        // Joins MBTI with the upper-cased code, so "A" and "abcd" give "A(ABCD)".
        mTestType.setText(users.getMBTI()+"("+users.getMBTICode().toUpperCase()+")");
        mCity.setText(users.getCity());
    }

    /**
     * Each row opens its editor. Edited values are not read back here: they reach the screen
     * because returning triggers onResume and its fresh login. Sex and age both open
     * ModifyUserInfoAct with the same extras and differ only in type.
     */
    @OnClick({R.id.mLayAvatar, R.id.mLayName, R.id.mLayMoral, R.id.mLaySex, R.id.mLayAge, R.id.mLayTestType, R.id.mLayCity})
    public void itemClick(View view){
        switch (view.getId()){
            case R.id.mLayAvatar:
                showUploadDialog();
                break;
            case R.id.mLayName:
                toActivity(ModifyNameAct.class);
                break;
            case R.id.mLayMoral:
                showItemDialog();
                break;
            case R.id.mLaySex:
                Intent intent2 = new Intent(this, ModifyUserInfoAct.class);
                intent2.putExtra("type", "sex");
                intent2.putExtra("age", users.getAge());
                intent2.putExtra("sex", users.getSex());
                intent2.putExtra("phone", users.getPhone());
                startActivity(intent2);
                break;
            case R.id.mLayAge:
                Intent intent1 = new Intent(this, ModifyUserInfoAct.class);
                intent1.putExtra("type", "age");
                intent1.putExtra("age", users.getAge());
                intent1.putExtra("sex", users.getSex());
                intent1.putExtra("phone", users.getPhone());
                startActivity(intent1);
                break;
            case R.id.mLayTestType:
                showDialog();
                break;
            case R.id.mLayCity:
                toActivity(CityMainActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Confirms a retest, then opens the test page in WebViewActivity with the real phone, the age
     * and a sex value. Request code 188 has no case in onActivityResult, so any new result shows
     * up only through the reload in onResume.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("更改类型需要重新测试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = "";
                // Any stored sex other than "男" is sent as the second value.
                if(getLocalUser().getSex().equals("男")){
                    s = "male";
                }else {
                    s = "famale";
                }
                String age = getLocalUser().getAge();
                // Drops the last character of the stored age, so "25y" would be sent as "25"; an
                // empty age makes substring throw.
                age=age.substring(0, age.length()-1);

                Intent intent2 = new Intent(UserInfoAct.this, WebViewActivity.class);
                intent2.putExtra("url", "http://www.site.example/mbti/dati_m.asp?mq="+getLocalUser().getRealPhone()+"&age="+age+"&sex="+s);
                intent2.putExtra("title", "类型测试");
                intent2.putExtra("Type", "");
                startActivityForResult(intent2, 188);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    /**
     * Two-row single-choice dialog: flag records the chosen row, and the code keeps the two
     * checkboxes mutually exclusive. Back and outside touches do not close it, so only its buttons
     * do.
     */
    private void showItemDialog(){
        // Default choice, so pressing OK without tapping a row opens FriendAct.
        flag = 1;
        final Dialog dialog = new Dialog(UserInfoAct.this, R.style.custom_dialog);
        View view = this.getLayoutInflater().inflate(R.layout.v_moral_select, null);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);

        final CheckBox oldDriver = (CheckBox) view.findViewById(R.id.mOldDriver);
        final CheckBox mPay = (CheckBox) view.findViewById(R.id.mPay);
        LinearLayout mType1 = (LinearLayout) view.findViewById(R.id.mType1);
        LinearLayout mType2 = (LinearLayout) view.findViewById(R.id.mType2);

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
                if(flag==1){
                    Intent intent = new Intent(UserInfoAct.this, FriendAct.class);
                    startActivity(intent);
                }else if(flag==2){
                    showPayDialog();
                }
            }
        });

        mType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen changes nothing.
                if(flag!=1){
                    flag = 1;
                    oldDriver.setChecked(true);
                    mPay.setChecked(false);
                }
            }
        });

        mType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag!=2){
                    flag = 2;
                    mPay.setChecked(true);
                    oldDriver.setChecked(false);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Amount dialog: each row ticks its checkbox, unticks the previous one held in mType and sets
     * mMoney. OK starts getPayInfo only once a row has been chosen.
     */
    private void showPayDialog(){
        // Clears the previous choice so each new dialog starts with nothing selected and OK needs
        // a tap; mMoney keeps its old value but is used only after a row sets it again.
        mType = null;

        final Dialog dialog = new Dialog(UserInfoAct.this, R.style.custom_dialog);
        View view = this.getLayoutInflater().inflate(R.layout.v_pay_type, null);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);

        LinearLayout mType1 = (LinearLayout) view.findViewById(R.id.mType1);
        LinearLayout mType2 = (LinearLayout) view.findViewById(R.id.mType2);
        LinearLayout mType3 = (LinearLayout) view.findViewById(R.id.mType3);
        final CheckBox mCB1 = (CheckBox) view.findViewById(R.id.cb1);
        final CheckBox mCB2 = (CheckBox) view.findViewById(R.id.cb2);
        final CheckBox mCB3 = (CheckBox) view.findViewById(R.id.cb3);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mType!=null){
                    dialog.dismiss();
                    getPayInfo();
                }else {
                    Toast.makeText(UserInfoAct.this,"请选择购买金额",Toast.LENGTH_LONG).show();
                }
            }
        });

        mType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, after row 2 then row 1, mType is mCB2, so mCB2 is unticked, mCB1 is
                // ticked and mMoney becomes 100.
                if(mType!=mCB1){
                    mMoney = 100;
                    if(mType!=null){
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
                if(mType!=mCB2){
                    mMoney = 300;
                    if(mType!=null){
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
                if(mType!=mCB3){
                    mMoney = 1000;
                    if(mType!=null){
                        mType.setChecked(false);
                    }
                    mCB3.setChecked(true);
                    mType = mCB3;
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Bottom sheet with album and camera buttons; both only launch an outside activity through
     * HeadImageUtils, and the chain continues in onActivityResult.
     */
    private void showUploadDialog(){
        final Dialog dialog = new Dialog(UserInfoAct.this, R.style.custom_dialog);
        View view = this.getLayoutInflater().inflate(R.layout.v_upload_avatar, null);
        final Button mDismiss = (Button) view.findViewById(R.id.mDismiss);
        final Button mOpenAlbum = (Button) view.findViewById(R.id.mOpenAlbum);
        final Button mOpenCamera = (Button) view.findViewById(R.id.mOpenCamera);

        mDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mOpenAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HeadImageUtils.openLocalImage(UserInfoAct.this);
            }
        });

        mOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A random name gives each camera shot its own file under matchPath; picPath and
                // imageUri both point at it, so the 5001 case can check the file and crop it.
                UUID uuid = UUID.randomUUID();
                picPath = matchPath + uuid.toString() + ".jpg";
                File imgFile = new File(picPath);
                Log.e("picpath--->",picPath);
                imageUri = Uri.fromFile(imgFile);
                HeadImageUtils.openCameraImage(UserInfoAct.this, imageUri);
            }
        });

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    // Reads the picture as Base64 and uploads it as the new avatar
    private void upFiles() {
        progressHelper.Showp();
        FileInputStream fis;
        try {
            fis = new FileInputStream(picPath);
            byte[] buffer = new byte[1024*200];
            int count = 0;
            String ss="";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // read returns -1 at end of file, which ends the loop. Each pass appends up to 204800
            // bytes, so a 500000-byte file takes three passes.
            while ((count = fis.read(buffer)) >= 0) {
                bytes.write(buffer, 0, count);
                for (int k = 0; k < 10000; k++) {

                }
            }
            // Base64.DEFAULT breaks lines every 76 characters; the whole file is held in memory
            // both as bytes and as text.
            ss=new String(Base64.encode(bytes.toByteArray(), Base64.DEFAULT));
            // From here on picPath no longer names a file.
            picPath=ss;
            fis.close();
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException=", e.toString());
            e.printStackTrace();
            // On either exception the spinner is hidden and the method returns before any request
            // is sent.
            progressHelper.Demiss();
            showToast("上传异常");
            return;
        } catch (IOException e) {
            Log.e("IOException=", e.toString());
            e.printStackTrace();
            progressHelper.Demiss();
            showToast("上传异常");
            return;
        }

        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString()+ ".jpg";

        // Request fields: the phone as MyUserId, fixed type and file kind, and the Base64 text as
        // Icon; the reply goes to upfileCallBack.
        param = new HashMap<String, String>();
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("fileType", "jpg");
        param.put("Type", "UploadIcon");
        param.put("Icon", picPath);

        service.postData(new upfileCallBack(String.class), param);
    }

    /**
     * Handles the upload reply; on status "Success" the trimmed message is taken as the new
     * portrait address.
     */
    class upfileCallBack extends DataCallBack<String>{

        public upfileCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            String stutes = ImUtils.getStutes(result);
            IM_Result ir= ImUtils.getIM_Result(result);
            if(stutes.equals("Success")){
                showLog(ir.getMsg().trim());

                // Reads the saved user from preferences rather than from users, sets its portrait
                // and writes it back to both the local model and preferences so later reads agree;
                // users itself is refreshed by the next login in onResume.
                PrefsUtil config = new PrefsUtil(UserInfoAct.this, "config");
                IM_Users User= (IM_Users) config.getObject("user_info");
                User.setPortrait(ir.getMsg().trim());

                ImUtils.setLocalModel(UserInfoAct.this, User, AppConstant.APP_USER);
                config.putObject("user_info", User);

                // Updates Rong's cached info for this user so chat views use the new avatar.
                UserInfo userInfo=new UserInfo(User.getPhone(),User.getUsername(), Uri.parse(User.getPortrait()));
                RongIM.getInstance().refreshUserInfoCache(userInfo);

                showToast("上传成功");
                // Shows the cropped bitmap already in memory instead of loading the new address.
                mAvatar.setImageBitmap(bm);
                progressHelper.Demiss();
            } else {
                // Any other status only hides the spinner, with no message.
                progressHelper.Demiss();
            }
        }

        @Override
        public void onFail(org.apache.http.HttpException e) {
            progressHelper.Demiss();
            showToast("上传异常");
        }
    }


    /**
     * Routes image results. 5001 expects the file at picPath set by the camera button; 5002
     * expects a picked Uri in data. Both lead to a crop, and 5003 and 5004 are the crop results
     * that trigger the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5001:
                File file = new File(picPath);
                // 5001 ignores resultCode and checks whether the file exists instead, so a shot
                // that wrote nothing ends here.
                if(file.exists()){
                    startBigImageZoom(imageUri);
                }
                break;
            case 5002:
                if(data!=null && data.getData()!=null){
                    imageUri = data.getData();
                    // Copies the picked content Uri into a file of this screen's own under
                    // matchPath, so the crop can write its output into a file Uri.
                    imageUri = convertUri(imageUri);
                    startImageZoom(imageUri);
                }
                break;
            case 5003:
                // A cancelled crop stops the chain, and the file stays in matchPath.
                if (resultCode != RESULT_OK) break;
                bm = decodeUriAsBitmap(imageUri);
                upFiles();
                break;
            case 5004:
                if (resultCode != RESULT_OK) break;
                bm = decodeUriAsBitmap(imageUri);
                upFiles();
                break;
            default:
                break;
        }
    }

    /**
     * Returns null if the Uri cannot be opened; decodeStream also returns null for data that is
     * not an image.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    //把选中的图片另存为本地文件，返回该文件的uri
    private Uri convertUri(Uri uri) {
        Uri beforeUri = null;
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            beforeUri = saveBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return beforeUri;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to a new randomly named file under matchPath and
     * returns its file Uri. If writing fails it returns null, and picPath has already been changed
     * to the new name by then.
     */
    private Uri saveBitmap(Bitmap bm) {
        Uri uri = null;
        File img;
        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString()+ ".jpg";
        picPath = matchPath + uniqueId;
        Log.e("picpath---->", picPath);

        img = new File(picPath);
        try {
            FileOutputStream fos = new FileOutputStream(img);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            uri = Uri.fromFile(img);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return uri;
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 500 by 500 JPEG, written to imageUri rather
     * than returned in the intent; the result arrives as 5003. Here imageUri equals uri, because
     * both come from convertUri, so the crop replaces the saved copy.
     */
    private void startImageZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 5003);
    }

    /**
     * Same crop request for the camera file, but the output goes to the input Uri itself, so the
     * shot is overwritten by its crop; the result arrives as 5004.
     */
    private void startBigImageZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 5004);
    }

    /**
     * 获取手机Ip地址
     */
    public static String getPhoneIp() {
        // Walks the interfaces and their addresses in enumeration order and returns the first IPv4
        // address that is not loopback. With none, or on any exception, it returns "". When
        // several interfaces are up, which address wins depends on that order.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    // 调起微信获取 预支付订单
    private void getPayInfo(){
        // Posts the platform label, the amount, the phone from GlobalItem.imUsers and the IP.
        // GlobalItem.imUsers is set in this file by restartLogin, so this relies on a login reply
        // having arrived.
        HttpUtils httpUtils = new HttpUtils();
        com.lidroid.xutils.http.RequestParams params = new RequestParams();
        params.addBodyParameter("OS", "安卓");
        params.addBodyParameter("Qty", ""+mMoney);
        params.addBodyParameter("UserId", GlobalItem.imUsers.getPhone());
        params.addBodyParameter("IP", ip);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConstant.host("http://www.site.example/WinXinPay/Formal/APPMatch.ashx"),
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.e("payInfo-----<",responseInfo.result);
                        Gson gson = new Gson();
                        // Copies the reply's JSON fields one to one into PayReq. packageValue is
                        // the fixed value the WeChat SDK expects for app payments, and sendReq
                        // only hands the request to WeChat; the payment result is not handled
                        // here.
                        WxPayInfo data = gson.fromJson(responseInfo.result, WxPayInfo.class);

                        PayReq req = new PayReq();
                        req.appId=data.appid;
                        req.partnerId=data.partnerid;
                        req.prepayId=data.prepayid;
                        req.nonceStr=data.noncestr;
                        req.timeStamp=data.timestamp;
                        req.packageValue="Sign=WXPay";
                        req.sign=data.sign;
                        req.extData="app data";
                        api.sendReq(req);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(UserInfoAct.this,"调起微信支付失败",Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back, including after the editors, the test page, the
        // crop and the payment.
        restartLogin();
    }

    /**
     * Logs in again with the stored phone and password. A null or "{}" reply is ignored, leaving
     * the views unchanged. Otherwise the local password is copied into the parsed user before
     * saving, so the stored copy can be used to log in again.
     */
    private void restartLogin(){
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "Login");
        params.addBodyParameter("phone", getLocalUser().getPhone());
        params.addBodyParameter("password", getLocalUser().getPassword());
        utils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("result--->", result);
                if (result != null && result.toString() != null && !result.toString().equals("{}")) {
                    Gson gson = new Gson();
                    users = gson.fromJson(result, IM_Users.class);
                    users.setPassword(getLocalUser().getPassword());
                    PrefsUtil config = new PrefsUtil(UserInfoAct.this, "config");
                    config.putObject("user_info", users);
                    ImUtils.setLocalModel(UserInfoAct.this, users, AppConstant.APP_USER);
                    GlobalItem.imUsers = users;

                    // A null portrait gives a null Uri, since Uri.parse would throw on null.
                    UserInfo mUser=new UserInfo(users.getPhone(),users.getUsername(), users.getPortrait()==null ? null : Uri.parse(users.getPortrait()));
                    RongContext.getInstance().setCurrentUserInfo(mUser);

                    initData();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures are only logged, and the views keep the last loaded values.
                Log.e("error--->", msg);
            }
        });
    }
}
