/*
 * Drives a personal-account screen: login, registration, password change, account deletion,
 * sign-out and buying subject or VIP access, all against one PHP endpoint. Each server call builds
 * a parameter map with a "cmd" value and a Base64-encoded password, sends it through
 * RequestManager, and judges the reply by substring matching. The SharedPreferences file
 * "canonInfo" holds the signed-in user's name, password, VIP flag and per-subject expiry strings.
 * getUser_2 redraws the screen from that file after every change. Buying takes two steps: buy
 * fills the static paramsMap and the subject fields and opens CheckOrderActivity, and buyWeb sends
 * that same map only when that screen returns RESULT_OK.
 */
package win.erjiankaoshi.moye;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sharenote.okHttp.ReqCallBack;
import com.sharenote.okHttp.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Handles clicks for every button and text link it registers itself. It therefore dispatches in
 * onClick by view id instead of keeping one listener per view.
 */
public class PersonalActivity extends Activity implements View.OnClickListener {

	private Button login;
	private Button register;
	private EditText username;
	private EditText password;
	private EditText registerUsername;
	private EditText registerPassword1;
	private EditText registerPassword2;
	private TextView nameTextView;
	private TextView zhuxiao;
	private LinearLayout videoLayout;
	private TextView registerTextView;
	private RelativeLayout login_div;
	private RelativeLayout register_div;
	private TextView loginLine;
	private TextView registerLine;
	private TextView userTextView;
	private RelativeLayout loginLayout;
	private RelativeLayout update_pwd_layout;
	private LinearLayout infoLayout;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwd2;
	private TextView title;
	private ImageView left;
	private Button signOutButton;
	private Button buyButton;

	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private CheckBox checkBox7;
	private CheckBox checkBox8;
	private CheckBox checkBoxVip;

	private TextView subjectTextView1;
	private TextView subjectTextView2;
	private TextView subjectTextView3;
	private TextView subjectTextView4;
	private TextView subjectTextView5;
	private TextView subjectTextView6;
	private TextView subjectTextView7;
	private TextView subjectTextView8;
	private TextView vipTextView;

	private Button cancelUpdatePwdButton;
	private Button updatePwdButton;
	private TextView updatePwdTextView;

	private Button forget_btn;

	/**
	 * Display names for the eight subjects, in the same order as checkBox1..8, subjectTextView1..8
	 * and the userSubject1..8 preference keys. getUser_2 appends a price or expiry suffix to them,
	 * and buy joins them into the order summary.
	 */
	private String subjectText1 = "建设工程施工管理";
	private String subjectText2 = "建设工程法规及相关知识";
	private String subjectText3 = "建筑工程管理与实务";
	private String subjectText4 = "公路工程管理与实务";
	private String subjectText5 = "水利水电工程管理与实务";
	private String subjectText6 = "市政公用工程管理与实务";
	private String subjectText7 = "机电工程管理与实务";
	private String subjectText8 = "矿业工程管理与实务";

	private UserListBean mUserListBean;
	private SharedPreferences mSharedPreferences;

	private Context mContext;

	/**
	 * Built once when the class is initialised from MainActivity.webUrl, so every request in this
	 * class goes to the same endpoint and is told apart only by its "cmd" parameter.
	 */
	public static String urlString = MainActivity.webUrl
			+ "/erjian/userencryption.php";

	/**
	 * Shared press feedback for the action buttons: the down animation plays on press and while
	 * moving, and the up animation plays on release.
	 */
	private View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.rfid_item_down));
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.rfid_item_up));
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.rfid_item_down));
			}
			// Returning false leaves the touch unconsumed, so the button's own click handling
			// still runs and onClick is reached after the animation starts.
			return false;
		}
	};

	/**
	 * Purchase state that buy fills in and buyWeb writes into preferences after payment succeeds.
	 * "0" means not bought; a bought subject holds an expiry date string as yyyy-MM-dd. These
	 * fields must keep their values between the two calls, while CheckOrderActivity is in front.
	 */
	private String vipString = "0";
	private String subject1 = "0";
	private String subject2 = "0";
	private String subject3 = "0";
	private String subject4 = "0";
	private String subject5 = "0";
	private String subject6 = "0";
	private String subject7 = "0";
	private String subject8 = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_personal);
		oldPwd = (EditText) findViewById(R.id.old_pwd);
		newPwd = (EditText) findViewById(R.id.new_pwd);
		newPwd2 = (EditText) findViewById(R.id.new_pwd2);
		zhuxiao = (TextView) findViewById(R.id.zhuxiao);
		forget_btn = (Button) findViewById(R.id.forget_btn);
		updatePwdTextView = (TextView) findViewById(R.id.update_pwd);
		update_pwd_layout = (RelativeLayout) findViewById(R.id.update_pwd_layout);
		cancelUpdatePwdButton = (Button) findViewById(R.id.cancle_update_pwd_button);
		updatePwdButton = (Button) findViewById(R.id.update_pwd_button);
		title = (TextView) findViewById(R.id.title);
		username = (EditText) findViewById(R.id.username_edit);
		password = (EditText) findViewById(R.id.password_edit);
		registerUsername = (EditText) findViewById(R.id.register_username_edit);
		registerPassword1 = (EditText) findViewById(R.id.register_password_edit1);
		registerPassword2 = (EditText) findViewById(R.id.register_password_edit2);
		login = (Button) findViewById(R.id.signin_button);
		register = (Button) findViewById(R.id.register_button);
		nameTextView = (TextView) findViewById(R.id.name_txt);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		registerTextView = (TextView) findViewById(R.id.register_txt);
		login_div = (RelativeLayout) findViewById(R.id.login_div);
		register_div = (RelativeLayout) findViewById(R.id.register_div);
		loginLine = (TextView) findViewById(R.id.line_name_txt);
		registerLine = (TextView) findViewById(R.id.line_register_txt);
		userTextView = (TextView) findViewById(R.id.user_txt);
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		signOutButton = (Button) findViewById(R.id.sign_out_button);
		infoLayout = (LinearLayout) findViewById(R.id.info_layout);
		buyButton = (Button) findViewById(R.id.buy_button);

		checkBox1 = (CheckBox) findViewById(R.id.subject_check1);
		checkBox2 = (CheckBox) findViewById(R.id.subject_check2);
		checkBox3 = (CheckBox) findViewById(R.id.subject_check3);
		checkBox4 = (CheckBox) findViewById(R.id.subject_check4);
		checkBox5 = (CheckBox) findViewById(R.id.subject_check5);
		checkBox6 = (CheckBox) findViewById(R.id.subject_check6);
		checkBox7 = (CheckBox) findViewById(R.id.subject_check7);
		checkBox8 = (CheckBox) findViewById(R.id.subject_check8);
		checkBoxVip = (CheckBox) findViewById(R.id.vip_check);

		subjectTextView1 = (TextView) findViewById(R.id.subject_txt1);
		subjectTextView2 = (TextView) findViewById(R.id.subject_txt2);
		subjectTextView3 = (TextView) findViewById(R.id.subject_txt3);
		subjectTextView4 = (TextView) findViewById(R.id.subject_txt4);
		subjectTextView5 = (TextView) findViewById(R.id.subject_txt5);
		subjectTextView6 = (TextView) findViewById(R.id.subject_txt6);
		subjectTextView7 = (TextView) findViewById(R.id.subject_txt7);
		subjectTextView8 = (TextView) findViewById(R.id.subject_txt8);
		vipTextView = (TextView) findViewById(R.id.vip_txt);

		// Keeps VIP and single subjects mutually exclusive. CompoundButton only calls a listener
		// when the checked state actually changes, so these listeners do not loop. Checking VIP
		// unchecks the subject boxes, whose listeners then do nothing for false. Unchecking VIP
		// checks boxes 1 and 2, whose listeners call setChecked(false) on a VIP box that is
		// already unchecked.
		checkBoxVip
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkBox1.setChecked(false);
							checkBox2.setChecked(false);
							checkBox3.setChecked(false);
							checkBox4.setChecked(false);
							checkBox5.setChecked(false);
							checkBox6.setChecked(false);
							checkBox7.setChecked(false);
							checkBox8.setChecked(false);
						} else {
							checkBox1.setChecked(true);
							checkBox2.setChecked(true);
						}
					}
				});
		// Each subject box clears VIP when it becomes checked. The listeners for checkBox1 to
		// checkBox8 are identical.
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}
			}
		});
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}
			}
		});
		checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}

			}
		});
		checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}
			}
		});
		checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}
			}
		});
		checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}
			}
		});
		checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}
			}
		});
		checkBox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBoxVip.setChecked(false);
				}
			}
		});

		updatePwdTextView.setOnClickListener(this);
		zhuxiao.setOnClickListener(this);
		cancelUpdatePwdButton.setOnClickListener(this);
		updatePwdButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		nameTextView.setOnClickListener(this);
		registerTextView.setOnClickListener(this);
		signOutButton.setOnClickListener(this);
		forget_btn.setOnClickListener(this);

		// Only the real buttons get the press animation; the text links (register_txt, name_txt,
		// update_pwd, zhuxiao) and the back image do not.
		login.setOnTouchListener(listener);
		register.setOnTouchListener(listener);
		signOutButton.setOnTouchListener(listener);
		buyButton.setOnTouchListener(listener);
		cancelUpdatePwdButton.setOnTouchListener(listener);
		updatePwdButton.setOnTouchListener(listener);

		forget_btn.setOnTouchListener(listener);

		title.setText("个人中心");
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);

		// Opened in private mode. autoLogin in onResume reads this, so it must be assigned here in
		// onCreate, which always runs before the first onResume.
		mSharedPreferences = getSharedPreferences("canonInfo", Activity.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after CheckOrderActivity or
		// GetPassWordActivity closes, so the account view is refreshed from the server each time a
		// user is stored. With no stored user, nothing is requested and the layout keeps whatever
		// visibility it already had.
		autoLogin();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn: {
			Intent intent = new Intent(this, GetPassWordActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.update_pwd: {
			update_pwd_layout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		}
			break;
		case R.id.cancle_update_pwd_button: {
			update_pwd_layout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		}
			break;
		case R.id.update_pwd_button: {
			updatePwd();
		}
			break;
		// Asks for confirmation before deleting the account on the server and clearing local data.
		case R.id.zhuxiao: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);

			b.setTitle("注销账号");
			b.setMessage("您确定要执行此操作吗？");
			b.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// deleteUser reads the stored name and password synchronously while building
					// its request, so it has to run before signOut removes them. The server reply
					// arrives later and only shows a toast.
					deleteUser();
					signOut();
				}
			});
			b.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			b.create().show();
		}
			break;
		case R.id.buy_button: {
			buy();
		}
			break;
		case R.id.sign_out_button: {
			signOut();
		}
			break;
		case R.id.register_txt: {
			register_div.setVisibility(View.VISIBLE);
			login_div.setVisibility(View.GONE);
			loginLine.setVisibility(View.GONE);
			registerLine.setVisibility(View.VISIBLE);

		}
			break;
		case R.id.name_txt: {
			register_div.setVisibility(View.GONE);
			login_div.setVisibility(View.VISIBLE);
			loginLine.setVisibility(View.VISIBLE);
			registerLine.setVisibility(View.GONE);

		}
			break;
		// Checks only that both fields are non-empty. No other check on the phone-number field
		// happens on the client.
		case R.id.signin_button: {
			if (username.getText().toString().equals("")) {
				Toast.makeText(mContext, "手机号不能为空!", Toast.LENGTH_SHORT).show();
			} else if (password.getText().toString().equals("")) {
				Toast.makeText(mContext, "密码不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				login();
			}
		}
			break;
		// Validation stops at the first failure: empty name, then empty password, then a mismatch
		// between the two password fields. The confirmation field is never checked for emptiness
		// on its own, because an empty confirmation already fails the equality test.
		case R.id.register_button: {
			if (registerUsername.getText().toString().equals("")) {
				Toast.makeText(mContext, "手机号不能为空!", Toast.LENGTH_SHORT).show();
			} else if (registerPassword1.getText().toString().equals("")) {
				Toast.makeText(mContext, "密码不能为空!", Toast.LENGTH_SHORT).show();
			} else if (!registerPassword1.getText().toString()
					.equals(registerPassword2.getText().toString())) {
				Toast.makeText(mContext, "两次密码不一致!", Toast.LENGTH_SHORT).show();
			} else {
				register();
			}
		}
			break;
		case R.id.left: {
			finish();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Logs in with the typed credentials. A reply containing "getUserFail" shows a
	 * wrong-credentials toast. A reply containing "success" is parsed as a UserListBean, stored
	 * and rendered. Any other reply, or a transport failure, is reported as a network error.
	 */
	private void login() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		String passwordText = password.getText().toString();

		// The password goes over the wire Base64-encoded, the same way in every request this class
		// sends.
		BASE64Encoder base64Encoder = new BASE64Encoder();
		String encryptPassword = base64Encoder.encode(passwordText.getBytes());
		mParams.put("cmd", "getUser");
		mParams.put("name", username.getText().toString());
		mParams.put("password", encryptPassword);
		ReqCallBack<String> mReqCallBack = new ReqCallBack<String>() {
			@Override
			public void onReqSuccess(String result) {
				if (result.contains("getUserFail")) {
					Toast.makeText(mContext, "帐号或者密码不对!", Toast.LENGTH_SHORT)
							.show();
				} else if (result.contains("success")) {
					mUserListBean = JSON.parseObject(result,
							UserListBean.class);
					// Only the first entry of the returned user list is used, both here and in
					// saveUser.
					UserBean userBean = mUserListBean.getUserList().get(0);
					userBean.getMac();
					saveUser(mUserListBean);
					Toast.makeText(mContext, "登录成功!", Toast.LENGTH_SHORT).show();
					// saveUser has already committed the new values, so getUser_2 renders from
					// fresh preferences.
					getUser_2();
				} else {
					Toast.makeText(mContext, "网络连接失败!", Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onReqFailed(String errorMsg) {
				Toast.makeText(mContext, "网络连接失败!", Toast.LENGTH_SHORT).show();
			}
		};

		RequestManager.getInstance(mContext).requestAsyn(urlString,
				1, mParams, mReqCallBack);
	}

	/**
	 * Refreshes the stored account from the server, using the name and password saved by a
	 * previous login or registration. Nothing happens unless both keys exist.
	 */
	private void autoLogin() {
		String userName = mSharedPreferences.getString("userName", null);
		String userPassword = mSharedPreferences.getString("userPassword", null);
		// signOut writes null for both keys, which SharedPreferences treats as removing them, so
		// after sign-out this check is false and no request is sent.
		if (userName != null && userPassword != null) {
			BASE64Encoder base64Encoder = new BASE64Encoder();
			String encryptPassword = base64Encoder.encode(userPassword
					.getBytes());
			HashMap<String, String> mParams = new HashMap<String, String>();
			mParams.put("cmd", "getUser");
			mParams.put("name", userName);
			mParams.put("password", encryptPassword);
			ReqCallBack<String> mReqCallBack = new ReqCallBack<String>() {
				@Override
				public void onReqSuccess(String result) {
					// On any reply or a failure, the screen is still rendered from whatever is
					// cached locally. Only a "success" reply first overwrites the cache with the
					// server's copy.
					if (result.contains("success")) {
						mUserListBean = JSON.parseObject(result,
								UserListBean.class);
						saveUser(mUserListBean);
						getUser_2();
					} else {
						getUser_2();
					}

				}

				@Override
				public void onReqFailed(String errorMsg) {
					getUser_2();
				}
			};

			RequestManager.getInstance(mContext).requestAsyn(urlString,
					1, mParams, mReqCallBack);
		}
	}

	/**
	 * Sends the "updateMac" command with the stored credentials and the given value. All three
	 * reply branches and the failure callback take no action.
	 */
	private void updateMac(String mac) {
		String userName = mSharedPreferences.getString("userName", null);
		String userPassword = mSharedPreferences.getString("userPassword", null);
		BASE64Encoder base64Encoder = new BASE64Encoder();
		String encryptPassword = base64Encoder.encode(userPassword.getBytes());
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("cmd", "updateMac");
		mParams.put("name", userName);
		mParams.put("password", encryptPassword);
		mParams.put("mac", mac);
		ReqCallBack<String> mReqCallBack = new ReqCallBack<String>() {
			@Override
			public void onReqSuccess(String result) {
				if (result.contains("updateMacFail")) {

				} else if (result.contains("updateMacSuccess")) {

				} else {

				}

			}

			@Override
			public void onReqFailed(String errorMsg) {

			}
		};

		RequestManager.getInstance(mContext).requestAsyn(urlString,
				1, mParams, mReqCallBack);
	}

	/**
	 * Validates before sending: the old and new passwords must be non-empty, then the new password
	 * must equal its confirmation. Only then does it send "updatePwd" with both passwords
	 * Base64-encoded.
	 */
	private void updatePwd() {
		if ((TextUtils.isEmpty(newPwd.getText().toString()))
				|| TextUtils.isEmpty(oldPwd.getText().toString())) {
			Toast.makeText(mContext, "密码不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			if (!newPwd.getText().toString()
					.equals(newPwd2.getText().toString())) {
				Toast.makeText(mContext, "两次密码不一样!", Toast.LENGTH_SHORT).show();
			} else {
				// The account name comes from preferences, not from a text field, so this assumes
				// a user is signed in.
				String userName = mSharedPreferences.getString("userName", null);
				BASE64Encoder base64Encoder = new BASE64Encoder();
				String encryptPassword = base64Encoder.encode(oldPwd
						.getText().toString().getBytes());
				String encryptNewPassword = base64Encoder.encode(newPwd
						.getText().toString().getBytes());
				HashMap<String, String> mParams = new HashMap<String, String>();
				mParams.put("cmd", "updatePwd");
				mParams.put("name", userName);
				mParams.put("password", encryptPassword);
				mParams.put("newpassword", encryptNewPassword);
				ReqCallBack<String> mReqCallBack = new ReqCallBack<String>() {
					@Override
					public void onReqSuccess(String result) {
						if (result.contains("updateSuccess")) {
							Toast.makeText(mContext, "密码修改成功!", Toast.LENGTH_SHORT)
									.show();

							// After the server confirms, the new plain-text password replaces the
							// stored one, so later autoLogin and purchase requests send the new
							// value. All password fields are then cleared and the info view is
							// restored.
							SharedPreferences.Editor editor = mSharedPreferences
									.edit();
							editor.putString("userPassword", newPwd.getText()
									.toString());
							editor.commit();
							update_pwd_layout.setVisibility(View.GONE);
							infoLayout.setVisibility(View.VISIBLE);
							oldPwd.setText("");
							newPwd.setText("");
							newPwd2.setText("");
							password.setText("");
						} else {
							Toast.makeText(mContext, "密码修改失败!", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						Toast.makeText(mContext, "网络连接失败!", Toast.LENGTH_SHORT)
								.show();
					}
				};

				RequestManager.getInstance(mContext).requestAsyn(urlString,
						1, mParams, mReqCallBack);
			}
		}
	}

	/**
	 * Sends "delUser" with the stored credentials and reports the reply, which is matched on
	 * "DeleteSuccess", as a toast.
	 */
	private void deleteUser() {
		String userName = mSharedPreferences.getString("userName", null);
		String userPassword = mSharedPreferences.getString("userPassword", null);

		BASE64Encoder base64Encoder = new BASE64Encoder();
		String encryptPassword = base64Encoder.encode(userPassword.getBytes());

		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("cmd", "delUser");
		mParams.put("name", userName);
		mParams.put("password", encryptPassword);
		ReqCallBack<String> mReqCallBack = new ReqCallBack<String>() {
			@Override
			public void onReqSuccess(String result) {
				if (result.contains("DeleteSuccess")) {
					Toast.makeText(mContext, "注销成功!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "注销失败!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Toast.makeText(mContext, "网络连接失败!", Toast.LENGTH_SHORT).show();
			}
		};

		RequestManager.getInstance(mContext).requestAsyn(urlString,
				1, mParams, mReqCallBack);
	}

	/**
	 * Registers a new account with every entitlement set to "0". The request carries ten subject
	 * slots even though the screen shows eight.
	 */
	private void register() {

		BASE64Encoder base64Encoder = new BASE64Encoder();
		String encryptPassword = base64Encoder.encode(registerPassword1
				.getText().toString().getBytes());

		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("cmd", "register");
		mParams.put("name", registerUsername.getText().toString());
		mParams.put("password", encryptPassword);
		mParams.put("vip", "0");
		mParams.put("subject1", "0");
		mParams.put("subject2", "0");
		mParams.put("subject3", "0");
		mParams.put("subject4", "0");
		mParams.put("subject5", "0");
		mParams.put("subject6", "0");
		mParams.put("subject7", "0");
		mParams.put("subject8", "0");
		mParams.put("subject9", "0");
		mParams.put("subject10", "0");
		ReqCallBack<String> mReqCallBack = new ReqCallBack<String>() {
			@Override
			public void onReqSuccess(String result) {
				if (result.contains("oldUser")) {
					Toast.makeText(mContext, "该帐号已经被注册!", Toast.LENGTH_SHORT)
							.show();
				} else if (result.contains("registerSuccess")) {
					// On "registerSuccess", the user is treated as logged in at once: the typed
					// name and password and all-zero entitlements are stored locally, without a
					// second login request. "oldUser" is checked first and means the name is
					// taken.
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("userName", registerUsername.getText()
							.toString());
					editor.putString("userPassword", registerPassword1
							.getText().toString());
					editor.putInt("userVip", 0);
					editor.putString("userSubject1", "0");
					editor.putString("userSubject2", "0");
					editor.putString("userSubject3", "0");
					editor.putString("userSubject4", "0");
					editor.putString("userSubject5", "0");
					editor.putString("userSubject6", "0");
					editor.putString("userSubject7", "0");
					editor.putString("userSubject8", "0");
					editor.putString("userSubject9", "0");
					editor.putString("userSubject10", "0");
					editor.commit();
					Toast.makeText(mContext, "注册成功!", Toast.LENGTH_SHORT).show();
					getUser_2();
				} else if (result.contains("registerFail")) {
					Toast.makeText(mContext, "注册失败!", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onReqFailed(String errorMsg) {
				Toast.makeText(mContext, "网络连接失败!", Toast.LENGTH_SHORT).show();
			}
		};

		RequestManager.getInstance(mContext).requestAsyn(urlString,
				1, mParams, mReqCallBack);
	}

	/**
	 * Copies the first user from a server reply into preferences, covering all ten subject slots.
	 * A null bean is ignored and leaves the stored values unchanged.
	 */
	private void saveUser(UserListBean userListBean) {
		if (userListBean != null) {
			UserBean userBean = userListBean.getUserList().get(0);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("userName", userBean.getName());
			editor.putString("userPassword", userBean.getPassword());
			editor.putInt("userVip", userBean.getVip());
			editor.putString("userSubject1", userBean.getSubject1());
			editor.putString("userSubject2", userBean.getSubject2());
			editor.putString("userSubject3", userBean.getSubject3());
			editor.putString("userSubject4", userBean.getSubject4());
			editor.putString("userSubject5", userBean.getSubject5());
			editor.putString("userSubject6", userBean.getSubject6());
			editor.putString("userSubject7", userBean.getSubject7());
			editor.putString("userSubject8", userBean.getSubject8());
			editor.putString("userSubject9", userBean.getSubject9());
			editor.putString("userSubject10", userBean.getSubject10());
			editor.commit();
		}
	}

	/**
	 * Renders the whole screen from preferences alone, never from the network. A stored name shows
	 * the info view; no name shows the login form.
	 */
	private void getUser_2() {
		String userName = mSharedPreferences.getString("userName", null);
		String userPassword = mSharedPreferences.getString("userPassword", null);
		// The stored VIP flag: 1 marks a lifetime VIP, 0 offers VIP for sale. Any other value
		// renders subjects normally and shows VIP without a price or checkbox.
		int volume = mSharedPreferences.getInt("userVip", 0);
		String userSubject1 = mSharedPreferences.getString("userSubject1", null);
		String userSubject2 = mSharedPreferences.getString("userSubject2", null);
		String userSubject3 = mSharedPreferences.getString("userSubject3", null);
		String userSubject4 = mSharedPreferences.getString("userSubject4", null);
		String userSubject5 = mSharedPreferences.getString("userSubject5", null);
		String userSubject6 = mSharedPreferences.getString("userSubject6", null);
		String userSubject7 = mSharedPreferences.getString("userSubject7", null);
		String userSubject8 = mSharedPreferences.getString("userSubject8", null);
		if (userName != null) {
			userTextView.setText("用户：" + userName);
			loginLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			// A VIP user needs nothing more, so all eight subjects are labelled as covered by VIP
			// and every purchase checkbox is hidden.
			if (volume == 1)// vip
			{
				subjectTextView1.setText(subjectText1 + "(vip)");
				subjectTextView2.setText(subjectText2 + "(vip)");
				subjectTextView3.setText(subjectText3 + "(vip)");
				subjectTextView4.setText(subjectText4 + "(vip)");
				subjectTextView5.setText(subjectText5 + "(vip)");
				subjectTextView6.setText(subjectText6 + "(vip)");
				subjectTextView7.setText(subjectText7 + "(vip)");
				subjectTextView8.setText(subjectText8 + "(vip)");
				vipTextView.setText("VIP(终身免费)");
				checkBox1.setVisibility(View.GONE);
				checkBox2.setVisibility(View.GONE);
				checkBox3.setVisibility(View.GONE);
				checkBox4.setVisibility(View.GONE);
				checkBox5.setVisibility(View.GONE);
				checkBox6.setVisibility(View.GONE);
				checkBox7.setVisibility(View.GONE);
				checkBox8.setVisibility(View.GONE);
				checkBoxVip.setVisibility(View.GONE);

			} else {
				// A subject can be bought when its value is "0" or its date has passed. For
				// example, a stored expiry earlier than today passes isOverdue and shows the
				// yearly price with a visible checkbox. A future date shows "valid until" with
				// that date and hides the box. A null value fails the "0" test and reaches
				// isOverdue.
				if ("0".equals(userSubject1) || isOverdue(userSubject1)) {
					subjectTextView1.setText(subjectText1 + "(35元/年)");
					checkBox1.setVisibility(View.VISIBLE);
				} else {
					subjectTextView1.setText(subjectText1 + "(有效期至：" + userSubject1
							+ ")");
					// Unchecks the box before hiding it, so a selection left over from an earlier
					// render does not survive. buy also checks visibility as a second guard.
					checkBox1.setChecked(false);
					checkBox1.setVisibility(View.GONE);
				}

				if ("0".equals(userSubject2) || isOverdue(userSubject2)) {
					subjectTextView2.setText(subjectText2 + "(35元/年)");
					checkBox2.setVisibility(View.VISIBLE);
				} else {
					subjectTextView2.setText(subjectText2 + "(有效期至：" + userSubject2
							+ ")");
					checkBox2.setChecked(false);
					checkBox2.setVisibility(View.GONE);
				}

				if ("0".equals(userSubject3) || isOverdue(userSubject3)) {
					subjectTextView3.setText(subjectText3 + "(35元/年)");
					checkBox3.setVisibility(View.VISIBLE);
				} else {
					subjectTextView3.setText(subjectText3 + "(有效期至：" + userSubject3
							+ ")");
					checkBox3.setChecked(false);
					checkBox3.setVisibility(View.GONE);
				}

				if ("0".equals(userSubject4) || isOverdue(userSubject4)) {
					subjectTextView4.setText(subjectText4 + "(35元/年)");
					checkBox4.setVisibility(View.VISIBLE);
				} else {
					subjectTextView4.setText(subjectText4 + "(有效期至：" + userSubject4
							+ ")");
					checkBox4.setChecked(false);
					checkBox4.setVisibility(View.GONE);
				}

				if ("0".equals(userSubject5) || isOverdue(userSubject5)) {
					subjectTextView5.setText(subjectText5 + "(35元/年)");
					checkBox5.setVisibility(View.VISIBLE);
				} else {
					subjectTextView5.setText(subjectText5 + "(有效期至：" + userSubject5
							+ ")");
					checkBox5.setChecked(false);
					checkBox5.setVisibility(View.GONE);
				}

				if ("0".equals(userSubject6) || isOverdue(userSubject6)) {
					subjectTextView6.setText(subjectText6 + "(35元/年)");
					checkBox6.setVisibility(View.VISIBLE);
				} else {
					subjectTextView6.setText(subjectText6 + "(有效期至：" + userSubject6
							+ ")");
					checkBox6.setChecked(false);
					checkBox6.setVisibility(View.GONE);
				}

				if ("0".equals(userSubject7) || isOverdue(userSubject7)) {
					subjectTextView7.setText(subjectText7 + "(35元/年)");
					checkBox7.setVisibility(View.VISIBLE);
				} else {
					subjectTextView7.setText(subjectText7 + "(有效期至：" + userSubject7
							+ ")");
					checkBox7.setChecked(false);
					checkBox7.setVisibility(View.GONE);
				}

				if ("0".equals(userSubject8) || isOverdue(userSubject8)) {
					subjectTextView8.setText(subjectText8 + "(35元/年)");
					checkBox8.setVisibility(View.VISIBLE);
				} else {
					subjectTextView8.setText(subjectText8 + "(有效期至：" + userSubject8
							+ ")");
					checkBox8.setChecked(false);
					checkBox8.setVisibility(View.GONE);
				}
				// The VIP offer only shows for an explicit 0; the volume == 1 case was handled
				// above.
				if (volume == 0)// vip
				{
					vipTextView.setText("VIP(终身免费) 350元");
					checkBoxVip.setVisibility(View.VISIBLE);
				} else {
					vipTextView.setText("VIP(终身免费)");
					checkBoxVip.setChecked(false);
					checkBoxVip.setVisibility(View.GONE);
				}
			}
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		}
		// Unless MainActivity.isPay is "pay", every purchase control, subject label and the
		// sign-out button is hidden. This overrides the visibility set above, whatever the login
		// state.
		if (!"pay".equals(MainActivity.isPay)) {
			signOutButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			checkBox1.setVisibility(View.GONE);
			checkBox2.setVisibility(View.GONE);
			checkBox3.setVisibility(View.GONE);
			checkBox4.setVisibility(View.GONE);
			checkBox5.setVisibility(View.GONE);
			checkBox6.setVisibility(View.GONE);
			checkBox7.setVisibility(View.GONE);
			checkBox8.setVisibility(View.GONE);
			checkBoxVip.setVisibility(View.GONE);
			subjectTextView1.setVisibility(View.GONE);
			subjectTextView2.setVisibility(View.GONE);
			subjectTextView3.setVisibility(View.GONE);
			subjectTextView4.setVisibility(View.GONE);
			subjectTextView5.setVisibility(View.GONE);
			subjectTextView6.setVisibility(View.GONE);
			subjectTextView7.setVisibility(View.GONE);
			subjectTextView8.setVisibility(View.GONE);
			vipTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the local session: both credential keys are removed, the VIP flag is reset to 0 and
	 * all ten subjects to "0". The login form is then shown. Nothing is sent to the server.
	 */
	private void signOut() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("userName", null);
		editor.putString("userPassword", null);
		editor.putInt("userVip", 0);
		editor.putString("userSubject1", "0");
		editor.putString("userSubject2", "0");
		editor.putString("userSubject3", "0");
		editor.putString("userSubject4", "0");
		editor.putString("userSubject5", "0");
		editor.putString("userSubject6", "0");
		editor.putString("userSubject7", "0");
		editor.putString("userSubject8", "0");
		editor.putString("userSubject9", "0");
		editor.putString("userSubject10", "0");

		editor.commit();
		loginLayout.setVisibility(View.VISIBLE);
		userTextView.setText("");
		infoLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds an order from the checked boxes and hands it to CheckOrderActivity. Nothing is sent
	 * to the server until payment returns RESULT_OK.
	 */
	private void buy() {
		String buyDate = getDate();
		String userName = mSharedPreferences.getString("userName", null);
		String userPassword = mSharedPreferences.getString("userPassword", null);

		// Stops early for an existing VIP, so no order is built.
		int volume = mSharedPreferences.getInt("userVip", 0);
		if (volume == 1)
			Toast.makeText(mContext, "您已经是VIP，无须购买!", Toast.LENGTH_SHORT).show();
		else {

			int money = 0;
			String buyInfo = "购买科目：";
			// VIP takes priority over any subjects: it costs 350 by itself, and the subject fields
			// keep their earlier values instead of being refreshed from preferences.
			if (checkBoxVip.isChecked()) {
				vipString = "1";
				money = 350;
				buyInfo = buyInfo + "VIP";
			} else {
				vipString = "0";
				// A subject counts only if it is checked and visible; a hidden box is already
				// valid. Each counted subject adds 35 and gets an expiry one year from today. For
				// example, three subjects give money = 105 and a summary with three lines.
				// Unchosen subjects keep their stored value, so the server receives the full
				// current state, not only the changes.
				if (checkBox1.isChecked() && checkBox1.getVisibility() == View.VISIBLE) {
					subject1 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText1;
					money = money + 35;
				} else
					subject1 = mSharedPreferences.getString("userSubject1",
							null);

				if (checkBox2.isChecked() && checkBox2.getVisibility() == View.VISIBLE) {
					money = money + 35;
					subject2 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText2;
				} else
					subject2 = mSharedPreferences.getString("userSubject2",
							null);
				
				if (checkBox3.isChecked() && checkBox3.getVisibility() == View.VISIBLE) {
					money = money + 35;
					subject3 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText3;
				} else
					subject3 = mSharedPreferences.getString("userSubject3",
							null);
				
				if (checkBox4.isChecked() && checkBox4.getVisibility() == View.VISIBLE) {
					money = money + 35;
					subject4 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText4;
				} else
					subject4 = mSharedPreferences.getString("userSubject4",
							null);
				
				if (checkBox5.isChecked() && checkBox5.getVisibility() == View.VISIBLE) {
					money = money + 35;
					subject5 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText5;
				} else
					subject5 = mSharedPreferences.getString("userSubject5",
							null);
				
				if (checkBox6.isChecked() && checkBox6.getVisibility() == View.VISIBLE) {
					money = money + 35;
					subject6 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText6;
				} else
					subject6 = mSharedPreferences.getString("userSubject6",
							null);
				
				if (checkBox7.isChecked() && checkBox7.getVisibility() == View.VISIBLE) {
					money = money + 35;
					subject7 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText7;
				} else
					subject7 = mSharedPreferences.getString("userSubject7",
							null);
				
				if (checkBox8.isChecked() && checkBox8.getVisibility() == View.VISIBLE) {
					subject8 = buyDate;
					buyInfo = buyInfo + "\n" + subjectText8;
					money = money + 35;
				} else
					subject8 = mSharedPreferences.getString("userSubject8",
							null);
			}

			// Reads the stored password, so a signed-in user is assumed here.
			BASE64Encoder base64Encoder = new BASE64Encoder();
			String encryptPassword = base64Encoder.encode(userPassword
					.getBytes());

			// Fills the static map that buyWeb sends later. Keys already in the map are
			// overwritten on each call, so the last order built before payment is the one
			// submitted.
			paramsMap.put("cmd", "updateBuy");
			paramsMap.put("name", userName);
			paramsMap.put("password", encryptPassword);
			paramsMap.put("vip", vipString);
			paramsMap.put("subject1", subject1);
			paramsMap.put("subject2", subject2);
			paramsMap.put("subject3", subject3);
			paramsMap.put("subject4", subject4);
			paramsMap.put("subject5", subject5);
			paramsMap.put("subject6", subject6);
			paramsMap.put("subject7", subject7);
			paramsMap.put("subject8", subject8);
			paramsMap.put("subject9", "0");
			paramsMap.put("subject10", "0");

			// The same entitlements are also sent as JSON to the checkout screen, with VIP as an
			// integer instead of the string in paramsMap.
			JSONObject json = new JSONObject();
			json.put("subject1", subject1);
			json.put("subject2", subject2);
			json.put("subject3", subject3);
			json.put("subject4", subject4);
			json.put("subject5", subject5);
			json.put("subject6", subject6);
			json.put("subject7", subject7);
			json.put("subject8", subject8);
			json.put("subject9", "0");
			json.put("subject10", "0");
			json.put("vip", Integer.parseInt(vipString));

			String trade_json = json.toJSONString();
			// A total of 0 means nothing was chosen, so no checkout screen opens and the user is
			// asked to select something.
			if (money > 0) {
				Intent intent = new Intent(this, CheckOrderActivity.class);
				intent.putExtra("money", money);
				intent.putExtra("buyInfo", buyInfo);
				intent.putExtra("trade_json", trade_json);
				startActivityForResult(intent, REQUEST_PAY);
			} else {
				Toast.makeText(mContext, "请选中要购买的科目!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Shared between buy and buyWeb across the trip to CheckOrderActivity. Being static, its
	 * contents outlive this activity instance.
	 */
	public static HashMap<String, String> paramsMap = new HashMap<String, String>();
	private static final int REQUEST_PAY = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the checkout screen started by buy triggers the server
		// update. Cancelling or any other result leaves server and preferences unchanged.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			buyWeb();
		}
	}

	/**
	 * Sends the order prepared by buy. Only on "updateBuySuccess" does it copy vipString and
	 * subject1..8 into preferences and redraw. If the server rejects it or the call fails,
	 * preferences are left as they were.
	 */
	private void buyWeb() {
		ReqCallBack<String> mReqCallBack = new ReqCallBack<String>() {
			@Override
			public void onReqSuccess(String result) {
				if (result.contains("updateBuySuccess")) {
					Toast.makeText(mContext, "购买成功!", Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					// vipString is always "0" or "1" here, as buy set it, so parseInt cannot fail.
					editor.putInt("userVip", Integer.parseInt(vipString));
					editor.putString("userSubject1", subject1);
					editor.putString("userSubject2", subject2);
					editor.putString("userSubject3", subject3);
					editor.putString("userSubject4", subject4);
					editor.putString("userSubject5", subject5);
					editor.putString("userSubject6", subject6);
					editor.putString("userSubject7", subject7);
					editor.putString("userSubject8", subject8);
					editor.commit();
					getUser_2();
				} else {
					Toast.makeText(mContext, "购买失败!", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onReqFailed(String errorMsg) {
				Toast.makeText(mContext, "网络连接失败!", Toast.LENGTH_SHORT).show();
			}
		};

		RequestManager.getInstance(mContext).requestAsyn(urlString,
				1, paramsMap, mReqCallBack);
	}

	/**
	 * Returns today's date moved forward one calendar year, formatted yyyy-MM-dd. This is the
	 * expiry given to each subject bought.
	 */
	private String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		// getYear counts from 1900, so adding 1 and passing the result back to setYear moves the
		// date forward exactly one calendar year, keeping month and day.
		int year = date.getYear() + 1;
		date.setYear(year);
		String dateString = sdf.format(date);
		return dateString;
	}

	/**
	 * Decides whether a stored expiry string is no longer valid by comparing it with the current
	 * moment. A string that does not parse as yyyy-MM-dd counts as expired, so that subject is
	 * offered for purchase again.
	 */
	private boolean isOverdue(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateVip = null;
		try {
			dateVip = sdf.parse(dateString);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The parsed date is midnight at the start of that day, so a subject that expires on a
		// given date already counts as expired from the first moment of that day.
		Date dateNow = new Date();
		// An unparseable date counts as expired
		if (dateVip == null || dateNow.getTime() > dateVip.getTime())
			return true;
		else
			return false;
	}
}
