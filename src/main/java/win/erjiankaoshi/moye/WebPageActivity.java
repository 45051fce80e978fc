/*
 * Shows one page from the server at MainActivity.yijianUrl in a WebView, under a fixed title. Each
 * subclass chooses the title and page path through its public no-argument constructor, which
 * Android needs to create an activity.
 */
package win.erjiankaoshi.moye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 显示网站 MainActivity.yijianUrl 下的一个页面
 */
public class WebPageActivity extends Activity implements View.OnClickListener {

	private final String titleText;
	private final String page;

	/**
	 * page is appended to the server address as-is, so it starts with "/", e.g. "/notice.html".
	 */
	protected WebPageActivity(String titleText, String page) {
		this.titleText = titleText;
		this.page = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.title)).setText(titleText);
		findViewById(R.id.left).setOnClickListener(this);
		((WebView) findViewById(R.id.web)).loadUrl(MainActivity.yijianUrl + page);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, so any click closes the page.
		finish();
	}
}
