/*
 * Shows the signed-in user's profile from GlobalData and lets each field be edited. Name, phone,
 * email and address are edited in EditUserInfoActivity and come back through onActivityResult,
 * which updates the views and the shared UserInfo. Sex is picked in a popup and sent to the server
 * at once. A new head image goes through permission checks, the album picker and the system crop
 * screen. It is then uploaded in SavePic, and the returned image id is sent as a profile update.
 * Both server updates report back to mHandler with what 4, which relies on the shared fields info
 * and imgID.
 */
package cn.valdafen.edm2.Activity.MineInfoActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.UserInfo;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.FileUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.ActionSheetDialog;
import cn.valdafen.edm2.view.MediaLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class MineInfoActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rl_user_head;
	private RelativeLayout rl_user_name;
	private RelativeLayout rl_user_sex;
	private RelativeLayout rl_user_tel;
	private RelativeLayout rl_user_email;
	private RelativeLayout rl_user_adress;

	private TextView tv_user_name;
	private TextView tv_user_sex;
	private TextView tv_user_tel;
	private TextView tv_user_email;
	private TextView tv_user_adress;
	private TextView tv_title;
	private ImageView iv_back_title;
	private ImageView iv_head;

	/**
	 * Extra keys used in both directions: sent to EditUserInfoActivity and read back from its
	 * result intent.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_VALUE = "value";
	private static final int REQUESTCODE = 1;
	/**
	 * Shadows Activity.RESULT_OK (-1), so onActivityResult accepts an edit result only when the
	 * editing screen returns 2.
	 */
	public static final int RESULT_OK = 2;
	private String strInfoType;

	/**
	 * Cached profile, re-read from GlobalData in initUserInfo and showHeadImage and written back
	 * after each accepted change.
	 */
	private UserInfo info;
	private GlobalData globalData;
	private ActionSheetDialog actionSheetDialog;
	private String photo_temp_path;
	private AlertDialog permissPopup = null;


	private Uri cropImageUri;

	private static final int REQUESTCODE_CUTTING = 5;// 裁剪
	/**
	 * Set from the upload response in SavePic and read by mHandler; once set it stays set, so
	 * later successful updates also reapply the image URL.
	 */
	private String imgID;
	/**
	 * These match the platform's Activity.RESULT_OK (-1) and RESULT_CANCELED (0), which the crop
	 * screen returns.
	 */
	private static final int CROP_RESULT_OK = -1;
	private static final int CROP_RESULT_CANCLE = 0;

	/**
	 * Handles only what 4, whose bundle carries the server's JSON under "data"; code 0 means
	 * success. For example, with imgID "abc" the stored image URL becomes getDownloadPathUrl() +
	 * "abc".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				JSONObject json = JSONObject.fromObject(msg.getData().getString("data"));
				if (JsonAnalysisUtil.getInt(json, "code") == 0) {
					if (!StringUtils.isEmpty(imgID)) {
						info.setUserImg(ApiUtil.getDownloadPathUrl() + imgID);
					}
					// The sex text is written on every success, head-image updates included,
					// because the view already holds the latest choice.
					info.setSex(tv_user_sex.getText().toString());
					globalData.setInfo(info);
					if (!StringUtils.isEmpty(imgID)) {
						showHeadImage();
					}
					UIHelper.showToast(getApplicationContext(), getString(R.string.edit_success));
				} else {
					UIHelper.showToast(getApplicationContext(), getString(R.string.edit_faild));
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		// An IllegalStateException from album initialization is ignored so the screen still opens.
		try {
			Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new MediaLoader()).build());
		} catch (IllegalStateException e) {
		}
		// Views must exist before listeners and text are set; initUserInfo also assigns
		// globalData, which showHeadImage in onResume depends on.
		initViews();
		initClicks();
		initUserInfo();
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ActivityManager.getInstance().delActivity(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume shows an image changed while this screen was in the background.
		showHeadImage();
	}

	/**
	 * Re-reads the profile from GlobalData and loads the image only when its URL is non-empty,
	 * applying a circular crop; otherwise the view keeps its current image.
	 */
	private void showHeadImage() {
		info = globalData.getInfo();
		if (null != info) {
			String userImg = info.getUserImg();
			if (!StringUtils.isEmpty(userImg)) {
				RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_user_head).
						error(R.mipmap.default_user_head).
						fallback(R.mipmap.default_user_head);
				RequestOptions requestOptions = RequestOptions.circleCropTransform();
				Glide.with(iv_head.getContext()).load(userImg).apply(requestOptions).into(iv_head);
			}
		}
	}

	private void initViews() {
		rl_user_head = (RelativeLayout) findViewById(R.id.rl_user_head);
		rl_user_name = (RelativeLayout) findViewById(R.id.rl_user_name);
		rl_user_sex = (RelativeLayout) findViewById(R.id.rl_user_sex);
		rl_user_tel = (RelativeLayout) findViewById(R.id.rl_user_tel);
		rl_user_email = (RelativeLayout) findViewById(R.id.rl_user_email);
		rl_user_adress = (RelativeLayout) findViewById(R.id.rl_user_adress);

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		tv_user_email = (TextView) findViewById(R.id.tv_user_email);
		tv_user_adress = (TextView) findViewById(R.id.tv_user_adress);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.mine_info);
		iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
		iv_back_title.setVisibility(View.VISIBLE);
		iv_back_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_head = (ImageView) findViewById(R.id.iv_user_head);
	}

	private void initClicks() {
		rl_user_head.setOnClickListener(this);
		rl_user_name.setOnClickListener(this);
		rl_user_sex.setOnClickListener(this);
		rl_user_tel.setOnClickListener(this);
		rl_user_email.setOnClickListener(this);
		rl_user_adress.setOnClickListener(this);
	}

	/**
	 * When GlobalData holds no profile, the text views keep their layout defaults.
	 */
	private void initUserInfo() {
		globalData = GlobalData.getInstance();
		info = globalData.getInfo();
		if (null != info) {
			UIHelper.setTextToView(tv_user_name, info.getNickName());
			UIHelper.setTextToView(tv_user_sex, info.getSex());
			UIHelper.setTextToView(tv_user_tel, info.getTel());
			UIHelper.setTextToView(tv_user_email, info.getEmail());
			UIHelper.setTextToView(tv_user_adress, info.getAdress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_adress:
			strInfoType = getString(R.string.user_adress);
			skipToEditActivity(strInfoType, tv_user_adress.getText().toString());
			break;
		case R.id.rl_user_email:
			strInfoType = getString(R.string.user_email);
			skipToEditActivity(strInfoType, tv_user_email.getText().toString());
			break;
		// The sheet has a single item, which starts the permission and upload flow.
		case R.id.rl_user_head:
			actionSheetDialog = new ActionSheetDialog(this);
			actionSheetDialog.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("更换头像", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							startUploadHead();
						}
					});
			actionSheetDialog.setCancelOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					actionSheetDialog.dissmis();
				}
			});
			actionSheetDialog.show();

			break;
		case R.id.rl_user_name:
			// When the shared flag is set, name and sex rows ignore taps.
			if (GlobalData.getInstance().getIs_disabled_sex_name()) {
				break;
			}
			strInfoType = getString(R.string.user_name);
			skipToEditActivity(strInfoType, tv_user_name.getText().toString());
			break;

		case R.id.rl_user_sex:
			if (GlobalData.getInstance().getIs_disabled_sex_name()) {
				break;
			}
			// The chosen text is shown at once; "man" maps to "0" and "woman" to "1", and any
			// other text shows a toast and sends nothing. The update passes empty strings for the
			// other fields.
			new XPopup.Builder(this)
					.asCenterList(getString(R.string.select_sex), new String[]{getString(R.string.man),
							getString(R.string.woman)},
							new OnSelectListener() {
						@Override
						public void onSelect(int position, String text) {
							tv_user_sex.setText(text);
							String sex = "0";
							if (text.hashCode() == getText(R.string.man).hashCode()) {
								sex = "0";
							} else if (text.hashCode() == getText(R.string.woman).hashCode()) {
								sex = "1";
							} else {
								UIHelper.showToast(getApplicationContext(), getString(R.string.please_select_correct_options));
								return;
							}
							ApiHelper.updateUserInfo(mHandler, "", sex, "", "", "", "", 4);
						}
					})
					.show();
			break;
		case R.id.rl_user_tel:
			strInfoType = getString(R.string.user_tel);
			skipToEditActivity(strInfoType, tv_user_tel.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	public static boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks camera first, then storage. A missing permission shows an explanation dialog,
	 * requests code 105 and returns; onRequestPermissionsResult calls this method again on a
	 * grant. For example, with neither permission granted: a camera request, a re-entry, a storage
	 * request, another re-entry, then the album.
	 */
	private void startUploadHead() {
		if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
			permissPopup = DialogUtil.showPermissDialog(MineInfoActivity.this, getString(R.string.carema_title),
					getString(R.string.head_text));
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA
			}, 105);
			return;
		}
		if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
				!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissPopup = DialogUtil.showPermissDialog(MineInfoActivity.this, getString(R.string.storage_title),
					getString(R.string.head_text));
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
			}, 105);
			return;
		}

		showAlbum(this);

	}
	/**
	 * Single-choice picker with a camera option and three columns; the picked file becomes a file
	 * URI that is handed to the crop step.
	 */
	private void showAlbum(Context context) {
		Widget widget = Widget.newLightBuilder(context)
				.title("选择图片")
				.statusBarColor(Color.WHITE)
				.toolBarColor(Color.WHITE)
				.navigationBarColor(Color.WHITE)
				.build();
		Album.image(context) // 选择图片。
			.singleChoice() // 单选。
			.camera(true) // 是否有拍照功能。
			.columnCount(3) // 相册展示列数。
			.widget(widget)
			.onResult(new Action<ArrayList<AlbumFile>>() {
			@Override
			public void onAction(@NonNull ArrayList<AlbumFile> result) {
				// singleChoice means the result list holds the one selected file at index 0.
				RenbetoLoger.e("1111", "result:" + result.get(0).getPath());
				String path = result.get(0).getPath();
				if ( null != path) {
					cropImageUri = Uri.fromFile(new File(path));
					startPhotoZoom(cropImageUri);
				}
			}
		})
		.onCancel(new Action<String>() {
			@Override
			public void onAction(@NonNull String result) {
				UIHelper.showToast(context, "取消选择");
			}
		})
		.start();
	}

	/**
	 * The explanation dialog is dismissed for every result; for code 105, only the first grant
	 * result decides whether the upload flow restarts, and a denial ends it silently.
	 */
	public void onRequestPermissionsResult(int requesrCode, String[] permissions, int[] grantResults) {
		DialogUtil.dismissPermissDialog(permissPopup);
		if (requesrCode == 105) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startUploadHead();
			}
		}
		super.onRequestPermissionsResult(requesrCode, permissions, grantResults);
	}

	/**
	 * Requests a 1:1 crop scaled to 300x300. With return-data false, the image is written to the
	 * EXTRA_OUTPUT URI instead of being returned in the result intent.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N on, the crop app needs an explicit read grant for the passed URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// The crop output goes to a separate file in the cache, so the picked file is kept.
		// SavePic later reads the result back from cropImageUri.
		cropImageUri = Uri.fromFile(new File(getExternalCacheDir(), "crop_head.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * Returns null on any failure, which SavePic treats as nothing to upload.
	 */
	public Bitmap getBitmapFromUri(Uri uri) {
		try {
			Bitmap bit = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			return bit;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the cropped bitmap, saves it as temphead.jpg and posts it with the unit id and token.
	 * The response's data field holds the image id; for example "abc;" becomes "abc". That id is
	 * sent as the fifth argument of the profile update.
	 */
	private void SavePic() {
		if (null != cropImageUri) {
			Bitmap bitmap = getBitmapFromUri(cropImageUri);
			if (null != bitmap) {
				String strHead = "temphead.jpg";
				photo_temp_path = FileUtil.saveFile(this, strHead, bitmap);
				// Arguments are: no HTTP response exception fix, HTTP port 80, HTTPS port 443.
				AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
				RequestParams params = new RequestParams();
				try {
					File temp = new File(photo_temp_path);
					params.put("file", temp);
					params.put("unit_id", UserLogonInfo.getInstance().getUnitNo());
					params.put("token", UserLogonInfo.getInstance().getToken());
					client.post(ApiUtil.getSaveUploadFileUrl(), params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String result = new String(responseBody);
							// A malformed JSON response is caught below and shows no message.
							try {
								JSONObject json = JSONObject.fromObject(result);
								if (JsonAnalysisUtil.getInt(json, "code") == 0) {
									imgID = JsonAnalysisUtil.getString(json, "data");
									imgID = imgID.replace(";", "");
									ApiHelper.updateUserInfo(mHandler, "", "", "", "", imgID, "", 4);

								} else {
									// Non-zero codes show the server's msg appended to the failure
									// text.
									String msg = JsonAnalysisUtil.getString(json, "msg");
									Toast.makeText(MineInfoActivity.this, getResources().getString(R.string.upload_failed) + msg, Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Toast.makeText(MineInfoActivity.this, "上传失败", Toast.LENGTH_LONG).show();
						}
					});
				} catch (FileNotFoundException e1) {
					Toast.makeText(this, "读取文件失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The type extra is matched against the label resources to pick the field. For example, a
		// type equal to getString(R.string.user_tel) updates the phone view and info's tel. These
		// changes are stored only in GlobalData; no request is sent from here.
		if (requestCode == REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				String strValue = data.getStringExtra(EXTRA_VALUE);
				String strType = data.getStringExtra(EXTRA_TYPE);
				if (strType.hashCode() == getString(R.string.user_name).hashCode()) {
					tv_user_name.setText(strValue);
					info.setNickName(strValue);
				} else if (strType.hashCode() == getString(R.string.user_tel).hashCode()) {
					tv_user_tel.setText(strValue);
					info.setTel(strValue);
				} else if (strType.hashCode() == getString(R.string.user_email).hashCode()) {
					tv_user_email.setText(strValue);
					info.setEmail(strValue);
				} else if (strType.hashCode() == getString(R.string.user_adress).hashCode()) {
					tv_user_adress.setText(strValue);
					info.setAdress(strValue);
				}
				globalData.setInfo(info);
			}
		} else if (requestCode == REQUESTCODE_CUTTING) {
			// The crop result is read from cropImageUri rather than from data, because return-data
			// was false.
			if (resultCode == CROP_RESULT_OK) {// 裁剪图片
				SavePic();
			} else if (resultCode == CROP_RESULT_CANCLE) {
				UIHelper.showToast(this, "取消裁剪");
			}
		}
	}

	/**
	 * Passes the field label as the type and the current text as the starting value; the result
	 * returns under REQUESTCODE.
	 */
	private void skipToEditActivity(String type, String value) {
		Intent editIntent = new Intent(this, EditUserInfoActivity.class);
		editIntent.putExtra(EXTRA_TYPE, type);
		editIntent.putExtra(EXTRA_VALUE, value);
		startActivityForResult(editIntent, REQUESTCODE);
	}
}
