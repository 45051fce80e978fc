/*
 * Shows the privacy policy page and records the user's choice. Agreeing stores yinsi=1 in the
 * canonInfo preferences. Refusing clears the static isAgree flag. The back button closes the page
 * without recording either.
 */
package win.erjiankaoshi.moye;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 隐私政策：同意后不再在启动时打开，不同意则关闭应用
 */
public class AboutMeActivity extends Activity implements View.OnClickListener {

	/** MainActivity 启动时设为 true；不同意隐私政策时清除，MainActivity 回到前台时随之关闭 */
	public static boolean isAgree = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_me);
		((TextView) findViewById(R.id.title)).setText("隐私政策");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.agree).setOnClickListener(this);
		findViewById(R.id.disagree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree:
			// commit() writes synchronously, so the flag is stored before the screen closes.
			getSharedPreferences("canonInfo", Context.MODE_PRIVATE).edit().putInt("yinsi", 1).commit();
			finish();
			break;
		case R.id.disagree:
			// Only the static flag changes here; nothing is written to preferences, so the page is
			// not marked as agreed.
			isAgree = false;
			finish();
			break;
		// Back leaves both the flag and the preferences as they were.
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}
}
