/*
 * Shows and edits the logged-in user's profile and avatar. onCreate picks a layout, binds the
 * views in getViewById, fills them from the first cached UserInfoData in initUserMassage, then
 * creates the Handler that the save and avatar uploads report to. Saving sends the form through
 * UserManager.UpUserInfo, and a success message copies the same values into the cache through
 * changeUserInfo and closes the screen. A new avatar comes from the camera, the gallery or a
 * preset list, passes through onActivityResult and is uploaded with upUserPhotoPage. The fields
 * bitmap and url carry the chosen picture from that upload to the handler, which displays it.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.protocol.UpUserPhotoData;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.protocol.upUserPhotoPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.ui.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

public class UserDetailActivity extends BaseSecondFragmentActivity
{
	private ImageView userHeadImage;// 用户头像
	private TextView userIntegrationText;// 用户积分
	private ImageView levelIamge;// 用户等级
	private TextView needIntegrationText;// 距离下一级还需xx点
	private TextView usernameText;// 用户账号
	private TextView username;// 用户账号
	private EditText nickname;// 用户昵称
	private TextView birthday;// 用户生日
	private EditText email;// 用户邮箱
	private EditText mobilephone;
	private EditText industry;// 用户所属行业
	private EditText occupation;// 用户职业
	private EditText interest;// 兴趣
	private SecondActivityTitleFragment fragment;// 标题
	private LinearLayout saveBtn;// 保存修改按钮
	private Button editPassword;// 修改密码
	private Handler handler;// 消息通知
	private Button editHead;// 修改头像
	private RadioButton rad_man;
	private RadioButton rad_woman;
	private RadioGroup radioGroup;
	private ImageButton backBtn;// 返回按钮
	private ScrollView sv;// 内容

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// true picks user_detail and false picks user_detail_land; both layouts must contain every
		// id that getViewById looks up, or the casts and setText calls that follow fail.
		if (SolteTroApplication.getScreenOrientation() == true)
		{
			setContentView(R.layout.user_detail);
		}
		else
		{
			setContentView(R.layout.user_detail_land);
		}
		// Opened before the views are bound because the camera choice stores its photo path here
		// and onActivityResult reads it back.
		preferences = getSharedPreferences("SolteTro", MODE_PRIVATE);
		getViewById();
		// Fills the views found by getViewById, so these two calls must stay in this order.
		initUserMassage();

		// Created on the main thread in onCreate, so handleMessage runs there and may touch views
		// directly; the save button and both avatar upload paths pass this instance.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Replies that arrive once the activity is finishing are dropped, so no toast or
				// view update happens on a closing screen.
				if (!isFinishing())
				{
					LogUtils.d("*", "what:" + msg.what);
					// Every reply closes the wait dialog opened by the save button or by
					// onActivityResult, whatever the outcome.
					hideWaitDialog();
					switch (msg.what)
					{
						// 用户资料保存成功
						case 320:{
							// Copies the saved form into the cached profile before finishing,
							// because the screen closes right after.
							changeUserInfo();
							CommUtils.showToast(UserDetailActivity.this, "保存成功");
							ActivityUtils.finishActivity(UserDetailActivity.this);
						}
						break;
						// 用户资料保存失败
						case 321:{
							CommUtils.showToast(UserDetailActivity.this, "保存失败");
						}
						break;
						// 头像上传成功
						case 390:{
							// bitmap is set by the request 13 path and url by the request 14 path;
							// a decoded bitmap wins, otherwise the preset's URL is loaded. Both
							// are cleared so a later upload does not show a stale picture.
							if (bitmap != null)
							{
								userHeadImage.setImageBitmap(bitmap);
								bitmap = null;
							}
							else
							{
								CommUtils.SetImage(userHeadImage, url);
								url = "";
							}
							// Marks the cached profile as changed, as changeUserInfo does after a
							// save.
							UserManager.getInstance().setChangeUserInfo(true);
							CommUtils.showToast(UserDetailActivity.this, "头像上传成功");
						}
						break;
						// 头像上传失败
						case 391:{
							CommUtils.showToast(UserDetailActivity.this, "头像上传失败");
						}
						break;
					}

				}
			}
		};
	}

	/** 
	 * 标题栏事件
	 */
	private void backListener()
	{
		// Shows the pressed background on touch down and restores it on release; returning false
		// lets the click listener below still receive the tap.
		View.OnTouchListener listener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnTouchListener(listener);
		backBtn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUtils.finishActivity(UserDetailActivity.this);
			}
		});
	}

	/**
	 * 获取控件
	 */
	private void getViewById()
	{
		// The title is a fragment declared in the layout, so it can be found once setContentView
		// has run.
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("用户详细资料");
		userHeadImage = (ImageView) findViewById(R.id.userHeadImage);
		userIntegrationText = (TextView) findViewById(R.id.userIntegrationText);
		levelIamge = (ImageView) findViewById(R.id.levelIamge);
		needIntegrationText = (TextView) findViewById(R.id.needIntegrationText);
		usernameText = (TextView) findViewById(R.id.usernameText);
		username = (TextView) findViewById(R.id.username);
		nickname = (EditText) findViewById(R.id.nickname);
		birthday = (TextView) findViewById(R.id.birthday);
		email = (EditText) findViewById(R.id.email);
		mobilephone = (EditText) findViewById(R.id.mobilephone);
		industry = (EditText) findViewById(R.id.industry);
		occupation = (EditText) findViewById(R.id.occupation);
		interest = (EditText) findViewById(R.id.interest);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rad_man = (RadioButton) findViewById(R.id.rad_man);
		rad_woman = (RadioButton) findViewById(R.id.rad_woman);
		saveBtn = (LinearLayout) findViewById(R.id.saveBtn);
		editPassword = (Button) findViewById(R.id.editPassword);
		editHead = (Button) findViewById(R.id.editHead);
		sv = (ScrollView)findViewById(R.id.sv);
		// Passing the activity itself means the activity type must be a View.OnTouchListener for
		// this to compile.
		sv.setOnTouchListener(this);
		birthday.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 显示日历
				// 取得系统时间并转在改为yyyy-MM-dd格式
				Calendar cale = Calendar.getInstance();
				// The dialog opens on the current date, not on the stored birthday.
				cale.setTimeInMillis(System.currentTimeMillis());
				// 日历对话框
				new DatePickerDialog(UserDetailActivity.this, new DatePickerDialog.OnDateSetListener()
				{
					// 选中日期后
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// DatePicker months start at zero, hence the +1; fomat pads to two digits,
						// so monthOfYear 2 and dayOfMonth 5 give text ending in -03-05.
						birthday.setText(year + "-" + fomat(monthOfYear + 1) + "-" + fomat(dayOfMonth));
					}
				}, cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DATE)).show();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog stays up until the handler receives the save reply and hides it.
				showWaitDialog("正在保存修改...");
				UserManager.getInstance().UpUserInfo(handler, getUploadData(), UserDetailActivity.this);
			}
		});
		editPassword.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ActivityUtils.startActivity(UserDetailActivity.this, ResetPasswordActivity.class);
			}
		});
		editHead.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The chosen index selects the source: 0 is the camera, 1 the gallery, anything
				// else the preset picker.
				String[] s = { "拍照", "选择本地图片", "预定义头像" };
				new AlertDialog.Builder(UserDetailActivity.this).setTitle("添加头像").setItems(s, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							preferences.edit().putString("flag", "0").commit();
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							// Names the file after the current time in milliseconds inside the
							// upload image folder.
							String photoPath = String.format(SolteTroApplication.gFileFolderUpImage + "/%d.jpg", System.currentTimeMillis());
							// Kept in preferences rather than a field so onActivityResult can find
							// it even if this activity instance was recreated while the camera
							// ran; commit writes before the camera starts.
							preferences.edit().putString("photoPath", photoPath).commit();
							File f = new File(photoPath);
							Uri uri = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							// EXTRA_OUTPUT makes the camera write the picture to that file, which
							// is why the camera branch of onActivityResult rebuilds the Uri from
							// the stored path instead of reading the result intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							UserDetailActivity.this.startActivityForResult(intent, requestCode_camera);
						}
						else if (which == 1)
						{
							// Any app that returns an image can answer; its Uri arrives in
							// onActivityResult under requestCode_photo.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							UserDetailActivity.this.startActivityForResult(intent, requestCode_photo);
						}
						else
						{
							Intent intent = new Intent();
							intent.setClass(UserDetailActivity.this, SelectUserHeadActivity.class);
							// onActivityResult expects 14 back with the preset's url and id
							// extras.
							UserDetailActivity.this.startActivityForResult(intent, 14);
						}

					}

				}).show();
			}
		});
	}

	/**
	 * Third-party logins hide the account name and the change-password button, own-account logins
	 * show them. Only the first entry of UserManager's user info list is shown; with an empty list
	 * the form keeps its layout text.
	 */
	private void initUserMassage()
	{
		if (!UserManager.getInstance().isMyLoginByThird())
		{
			usernameText.setVisibility(View.VISIBLE);
			editPassword.setVisibility(View.VISIBLE);
			username.setVisibility(View.VISIBLE);
		}
		else
		{
			usernameText.setVisibility(View.GONE);
			editPassword.setVisibility(View.GONE);
			username.setVisibility(View.GONE);

		}
		if (UserManager.getInstance().getUserInfoData().size() > 0)
		{
			UserInfoData mUserInfoData = UserManager.getInstance().getUserInfoData().get(0);
			CommUtils.SetImage(userHeadImage, mUserInfoData.photo);
			// Only the exact text female checks the second radio child; any other value, male
			// included, checks the first.
			if (mUserInfoData.sex.equals("female"))
			{
				RadioButton mRadioButton = (RadioButton) radioGroup.getChildAt(1);
				mRadioButton.setChecked(true);
			}
			else
			{
				RadioButton mRadioButton = (RadioButton) radioGroup.getChildAt(0);
				mRadioButton.setChecked(true);
			}
			userIntegrationText.setText("积分:" + mUserInfoData.available_points);
			username.setText(UserManager.getInstance().getUserName());
			nickname.setText(mUserInfoData.nickname);
			birthday.setText(mUserInfoData.birthday);
			email.setText(mUserInfoData.email);
			mobilephone.setText(mUserInfoData.mobilephone);
			industry.setText(mUserInfoData.industry);
			occupation.setText(mUserInfoData.occupation);
			interest.setText(mUserInfoData.interest);
			// A blank rank leaves the level image unset; otherwise it is turned into an int and
			// drawn by initLevel.
			if (!TextUtils.isEmpty(mUserInfoData.rank.trim()))
			{
				int level = CommUtils.IntegerObject(mUserInfoData.rank);
				initLevel(level);
			}
		}
	}

	/**
	 * Pads to two digits: 5 gives 05, 0 gives 00, and 12 stays 12.
	 */
	private String fomat(int time)
	{
		String result = null;
		if (time > 9)
		{
			result = String.valueOf(time);
		}
		else
		{
			result = "0" + time;
		}
		return result;
	}

	/**
	 * Builds the save request from the current form into the fields unk, usx, ubd, uir, uit and
	 * uop. Sex is male only when rad_man is checked, so no selection sends female; changeUserInfo
	 * applies the same rule so the cache matches what was sent.
	 */
	private UploadUserInfoData getUploadData()
	{
		UploadUserInfoData uploadData = new UploadUserInfoData();
		String nickname2 = nickname.getText().toString();
		String birthday2 = birthday.getText().toString();
		String email2 = email.getText().toString();
		String mobilephone2 = mobilephone.getText().toString();
		String industry2 = industry.getText().toString();
		String occupation2 = occupation.getText().toString();
		String interest2 = interest.getText().toString();
		String sex;
		if (rad_man.isChecked())
		{
			sex = "male";
		}
		else
		{
			sex = "female";
		}
		uploadData.unk = nickname2;
		uploadData.usx = sex;
		uploadData.ubd = birthday2;
		uploadData.uir = interest2;
		uploadData.uit = industry2;
		uploadData.uop = occupation2;
		return uploadData;
	}

	/**
	 * Runs after a successful save: reads the views again and mirrors them into the first cached
	 * UserInfoData, and sets the change flag even when the cache is empty.
	 */
	private void changeUserInfo()
	{
		String nickname2 = nickname.getText().toString();
		String birthday2 = birthday.getText().toString();
		String email2 = email.getText().toString();
		String mobilephone2 = mobilephone.getText().toString();
		String industry2 = industry.getText().toString();
		String occupation2 = occupation.getText().toString();
		String interest2 = interest.getText().toString();
		String sex;
		if (rad_man.isChecked())
		{
			sex = "male";
		}
		else
		{
			sex = "female";
		}
		if (UserManager.getInstance().getUserInfoData().size() > 0)
		{
			UserManager.getInstance().getUserInfoData().get(0).nickname = nickname2;
			UserManager.getInstance().getUserInfoData().get(0).birthday = birthday2;
			UserManager.getInstance().getUserInfoData().get(0).industry = industry2;
			UserManager.getInstance().getUserInfoData().get(0).occupation = occupation2;
			UserManager.getInstance().getUserInfoData().get(0).interest = interest2;
			UserManager.getInstance().getUserInfoData().get(0).sex = sex;
		}
		UserManager.getInstance().setChangeUserInfo(true);
	}

	/**
	 * One drawable per decimal digit, indexed 0 to 9, which initLevel uses to compose the level
	 * number.
	 */
	private final int[] levels = { R.drawable.comm_0092, R.drawable.comm_0083, R.drawable.comm_0084, R.drawable.comm_0085, R.drawable.comm_0086, R.drawable.comm_0087, R.drawable.comm_0088,
			R.drawable.comm_0089, R.drawable.comm_0090, R.drawable.comm_0091 };

	/**
	 * Draws levels below 100 as a prefix image followed by one or two digit images; 100 and above
	 * leave the image untouched. For 37, shiwei is 3 and gewei 7, so add3Bitmap joins the prefix,
	 * levels[3] and levels[7]; for 7, shiwei is 0, no middle image is loaded and add2Bitmap joins
	 * the prefix and levels[7].
	 */
	private void initLevel(int level)
	{
		if (level < 100)
		{
			Bitmap needIntegrationBitmap = CommUtils.getCacheImageResource(UserDetailActivity.this, R.drawable.comm_0082);
			Bitmap resultIntegrationBitmap;
			Bitmap middleIntegrationBitmap = null;
			Bitmap smallIntegrationBitmap = null;
			int shiwei = level / 10;
			int gewei = level % 10;
			if (shiwei > 0)
			{
				middleIntegrationBitmap = CommUtils.getCacheImageResource(UserDetailActivity.this, levels[shiwei]);
			}
			smallIntegrationBitmap = CommUtils.getCacheImageResource(UserDetailActivity.this, levels[gewei]);
			// If a needed image fails to load, neither branch runs and the view keeps its previous
			// content.
			if (needIntegrationBitmap != null && middleIntegrationBitmap != null && smallIntegrationBitmap != null)
			{
				// 拼接3张图片
				resultIntegrationBitmap = CommUtils.add3Bitmap(needIntegrationBitmap, middleIntegrationBitmap, smallIntegrationBitmap);
				levelIamge.setImageBitmap(resultIntegrationBitmap);
			}
			else if (needIntegrationBitmap != null && smallIntegrationBitmap != null)
			{
				resultIntegrationBitmap = CommUtils.add2Bitmap(needIntegrationBitmap, smallIntegrationBitmap);
				levelIamge.setImageBitmap(resultIntegrationBitmap);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == this.RESULT_OK)
		{
			if (requestCode == requestCode_photo)
			{
				ContentResolver cr = getContentResolver();
				// The picked Uri is handed to ShowHeadImageActivity, whose result comes back as
				// request 13.
				Uri uri = data.getData();
				Intent temp = new Intent();
				temp.setClass(this, ShowHeadImageActivity.class);
				temp.putExtra("imageUri", uri);
				temp.setData(uri);
				this.startActivityForResult(temp, 13);
			}
			else if (requestCode == requestCode_camera)
			{
				// Rebuilds the file Uri from the path stored before the camera was launched.
				String photoPath = preferences.getString("photoPath", "");
				ContentResolver cr = getContentResolver();
				File file = new File(photoPath);
				Uri uri = Uri.fromFile(file);
				Intent temp = new Intent();
				temp.setClass(this, ShowHeadImageActivity.class);
				temp.setData(uri);
				this.startActivityForResult(temp, 13);
			}
			else if (requestCode == 13)
			{
				showWaitDialog("上传头像");
				// Both camera and gallery pictures arrive here as the Uri returned by
				// ShowHeadImageActivity.
				bitmap = initImage(data.getData());
				// A picture that can't be opened or decoded fails like a refused upload.
				if (bitmap == null)
				{
					handler.sendEmptyMessage(391);
					return;
				}
				// The picture is compressed, Base64-encoded and sent as phc with phe set to jpg.
				byte[] updata = Bitmap2Bytes(bitmap);
				String upString = BASE64Encoder.encode(updata);
				UpUserPhotoData photodata = new UpUserPhotoData();
				photodata.phc = upString;
				photodata.phe = "jpg";
				upUserPhotoPage upPhoto = new upUserPhotoPage(photodata, handler, this);
				// Called with false, which leaves the dialog opened above as the one the handler
				// hides.
				upPhoto.setShowWaitDialogState(false);
				upPhoto.refresh(null, photodata, handler, this);
			}
			else if (requestCode == 14)
			{
				showWaitDialog("上传头像");
				UpUserPhotoData photodata = new UpUserPhotoData();
				// url is kept for the handler's 390 case, which loads it when bitmap is null; only
				// the preset id is sent, as phd.
				url = data.getStringExtra("url");
				photodata.phd = data.getStringExtra("id");
				upUserPhotoPage upPhoto = new upUserPhotoPage(photodata, handler, this);
				upPhoto.setShowWaitDialogState(false);
				upPhoto.refresh(null, photodata, handler, this);
			}
		}
	}

	/**
	 * Holds the decoded avatar from request 13 until the handler's 390 case shows and clears it.
	 */
	private Bitmap bitmap = null;
	private SharedPreferences preferences;

	/**
	 * Decodes twice: first only the bounds, then the pixels with a sample size chosen from the
	 * shorter side divided by 160. Any exception, such as an unreadable Uri, is logged and gives
	 * null, which the request 13 path turns into a failed upload.
	 */
	private Bitmap initImage(Uri uri)
	{
		try
		{
			ContentResolver cr = getContentResolver();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opt);
			in.close();
			int picWidth = opt.outWidth;
			int picHeight = opt.outHeight;
			if (picWidth > picHeight)
			{
				picWidth = picHeight;
			}
			// For a 1200 by 800 picture the shorter side is 800, scle is 5 and inSampleSize
			// becomes 6; sides under 160 give scle 0 and inSampleSize 1, and from scle 20 upward
			// it is scle + 1.
			int scle = picWidth / 160;
			if (scle < 1)
			{
				opt.inSampleSize = 1;
			}
			else if (scle >= 1 && scle < 2)
			{
				opt.inSampleSize = 2;
			}
			else if (scle >= 2 && scle < 3)
			{
				opt.inSampleSize = 3;
			}
			else if (scle >= 3 && scle < 4)
			{
				opt.inSampleSize = 4;
			}
			else if (scle >= 4 && scle < 5)
			{
				opt.inSampleSize = 5;
			}
			else if (scle >= 5 && scle < 6)
			{
				opt.inSampleSize = 6;
			}
			else if (scle >= 6 && scle < 7)
			{
				opt.inSampleSize = 7;
			}
			else if (scle >= 7 && scle < 8)
			{
				opt.inSampleSize = 8;
			}
			else if (scle >= 8 && scle < 9)
			{
				opt.inSampleSize = 9;
			}
			else if (scle >= 9 && scle < 10)
			{
				opt.inSampleSize = 10;
			}
			else if (scle >= 10 && scle < 11)
			{
				opt.inSampleSize = 11;
			}
			else if (scle >= 11 && scle < 12)
			{
				opt.inSampleSize = 12;
			}
			else if (scle >= 12 && scle < 13)
			{
				opt.inSampleSize = 13;
			}
			else if (scle >= 13 && scle < 14)
			{
				opt.inSampleSize = 14;
			}
			else if (scle >= 14 && scle < 15)
			{
				opt.inSampleSize = 15;
			}
			else if (scle >= 15 && scle < 16)
			{
				opt.inSampleSize = 16;
			}
			else if (scle >= 16 && scle < 17)
			{
				opt.inSampleSize = 17;
			}
			else if (scle >= 17 && scle < 18)
			{
				opt.inSampleSize = 17;
			}
			else if (scle >= 18 && scle < 19)
			{
				opt.inSampleSize = 19;
			}
			else if (scle >= 19 && scle < 20)
			{
				opt.inSampleSize = 20;
			}
			else
			{
				opt.inSampleSize = scle + 1;
			}
			// The bounds pass used up the first stream, so a new one is opened for the real
			// decode.
			opt.inJustDecodeBounds = false;
			in = cr.openInputStream(uri);
			Bitmap mBitmap = BitmapFactory.decodeStream(in, null, opt);
			in.close();
			return mBitmap;

		}
		catch (Exception ex)
		{
			LogUtils.PST(ex);
			return null;
		}
	}

	private byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 has no effect here because PNG is lossless.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Request codes for the camera and gallery intents; the preview and preset results use the
	 * literals 13 and 14.
	 */
	private final int requestCode_camera = 11;
	private final int requestCode_photo = 12;
	/**
	 * Preset avatar URL from request 14, read and reset to empty by the handler's 390 case.
	 */
	private String url = "";
}
