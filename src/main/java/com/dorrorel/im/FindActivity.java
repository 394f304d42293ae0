/*
 * Discovery screen offering a share link through ShareSDK and SMS invitations to phone contacts.
 * onCreate prepares a JPEG copy of R.drawable.pic in the ShareSDK cache path, and showShare uses
 * that copy as its image. The invite path runs in order. mbti queues a progress message.
 * testReadAllContacts fills the parallel name and phone arrays from the contacts provider.
 * AlertDialogx then shows a multi-choice list and queues the message that dismisses the progress.
 * The chosen numbers collect in sb as a comma-terminated list, which the confirm button splits to
 * send one SMS per number.
 */
package com.dorrorel.im;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AlertDialog.Builder;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.GlobalItem;
import com.lidroid.xutils.ui.CustomProgressHelper;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发现
 *
 */
public class FindActivity extends BaseActivity {
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	/** 电话号码 */
	int PHONES_NUMBER_INDEX;
	private String[] contactNames;
	private String[] contactPhones;
	private StringBuffer sb;
	private CustomProgressHelper progressHelper;
	private static final String FILE_NAME = "pic_lovely_cats.jpg";
	/**
	 * Set by initImagePath to the cached image path, or null when preparing it failed; showShare
	 * passes it to setImagePath either way.
	 */
	public static String TEST_IMAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_find);
		initBar();
		titleBar.setTitle("发现");
		progressHelper = new CustomProgressHelper(this);
		initImagePath();
	}

	@OnClick(R.id.lay_friend)
	public void friendRequest(View v) {
		toActivity(FindFirendActivity.class);
	}

	// 分享
	@OnClick(R.id.lay_share)
	public void love(View v) {
		showShare();
	}

	// 读取通讯录，邀请好友
	@OnClick(R.id.lay_mbti)
	public void mbti(View v) {
		Message message = new Message();
		message.what = 1;
		mHandler.sendMessage(message);
		testReadAllContacts();

	}

	// 退出当前页面
	@OnClick(R.id.imgBtnBack)
	public void exit(View v) {
		finish();
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 1 shows the progress helper and message 2 dismisses it; other codes are
			// ignored.
			switch (msg.what) {
			case 1:
				progressHelper.Showp("读取联系人...");
				break;
			case 2:
				progressHelper.Demiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			File file = new File(TEST_IMAGE);
			// The image is written only once; later launches reuse the existing file.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure while creating or writing the file leaves no image path.
			TEST_IMAGE = null;
		}
		Log.i("TEST_IMAGE path ==>>>", String.valueOf(TEST_IMAGE));
	}

	private void showShare() {
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 oks.setText("一直很好奇，咱俩能达到传说中那种“心有灵犀一点通”的默契状态吗？");
		 oks.setTitle("测一测，咱俩有“默契”吗？");
		 oks.setTitleUrl("http://www.dorrorel.com/mbti/dati_hr_12_m.asp?sj=&t="
				 + GlobalItem.imUsers.getUser());
		 oks.setImageUrl("http://www.dorrorel.com/lee/img/bgshare.png");
		 oks.setUrl("http://www.dorrorel.com/mbti/dati_hr_12_m.asp?sj=&t="
				 + GlobalItem.imUsers.getUser());
		oks.setImagePath(TEST_IMAGE);
		oks.show(this);
	}

	/** 弹出对话框 */
	private void AlertDialogx() {
		// sb is recreated each time the dialog opens, so earlier selections never carry over.
		sb = new StringBuffer();
		Builder builder = new Builder(this);
		builder.setIcon(R.drawable.sm_icon);
		builder.setTitle("邀请通讯录好友");
		// 设置要显示的列表
		builder.setMultiChoiceItems(contactNames, null,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						if (isChecked) {
							showLog("builder", contactPhones[which] + "===" + which);
							// Each checked entry is appended with a trailing comma; an entry may
							// already hold several numbers joined by commas.
							sb.append(contactPhones[which] + ",");
						} else {
							// Searching in a comma-prefixed copy makes the match index equal the
							// entry's start in sb. E.g. sb "111,222,": ",111,222," finds ",222,"
							// at 4, and delete(4, 8) leaves "111,".
							int at = ("," + sb).indexOf("," + contactPhones[which] + ",");
							if (at >= 0) {
								sb.delete(at, at + contactPhones[which].length() + 1);
							}
						}
					}
				});
		// 设置确定按钮监听
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!sb.toString().equals("") && sb != null) {
							showLog(sb.toString().substring(0,
									sb.toString().length() - 1));
							// The same PendingIntent is passed as the sent intent of every
							// message.
							PendingIntent pi = PendingIntent.getActivity(
									FindActivity.this, 0, new Intent(), 0);
							SmsManager sms = SmsManager.getDefault();
							// The final comma is dropped before splitting, e.g. "111,222," gives
							// ["111", "222"], including each number of a multi-number contact.
							String[] sp = sb.toString()
									.substring(0, sb.toString().length() - 1)
									.split(",");
							for (int i = 0; i < sp.length; i++) {
								sms.sendTextMessage(
										sp[i],
										null,
										"敢不敢试一试，咱俩到底合适吗？http://www.dorrorel.com/mbti/dati_hr_12_m.asp?sj=&t="
												+ GlobalItem.imUsers.getUser(),
										pi, null);

							}

						} else {
							Toast.makeText(FindActivity.this, "暂无好友", Toast.LENGTH_SHORT).show();
						}

					}
				});
		// 设置取消按钮监听
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message);
	}

	public void testReadAllContacts() {
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);
		int nameindex = 0;
		int idindex = 0;
		// Arrays and column indexes are set only when the query returns rows.
		if (cursor.getCount() > 0) {
			contactNames = new String[cursor.getCount()];
			contactPhones = new String[cursor.getCount()];
			idindex = cursor.getColumnIndex(Contacts._ID);
			nameindex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		}
		int i = 0;
		while (cursor.moveToNext()) {
			String phone = "";
			// 取得联系人ID
			String contactId = cursor.getString(idindex);
			// 取得联系人名字
			String contactname = cursor.getString(nameindex);
			// Both arrays are indexed by i in row order, so the dialog's which index maps to the
			// same contact in contactPhones.
			contactNames[i] = contactname;
			// 根据Contacts表的_ID主键查询PHONTS表中与之关联的记录
			Cursor phones = cr.query(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + "=" + contactId, null, null);
			int phoneindex = 0;
			if (phones.getCount() > 0) {
				phoneindex = phones.getColumnIndex(Phone.NUMBER);
			}
			while (phones.moveToNext()) {
				String phoneconnt = phones.getString(phoneindex);
				// Multiple numbers are joined with commas; a contact with no numbers gets "".
				if (phone.equals("")) {
					phone = phoneconnt;
				} else {
					phone = phone + "," + phoneconnt;
				}
			}
			phones.close();
			contactPhones[i] = phone;
			Log.i(TAG, contactNames[i]);
			Log.i(TAG, contactPhones[i]);
			i++;
		}
		cursor.close();
		// The dialog is built only after every contact row has been read.
		AlertDialogx();
	}

}
