package win.erjiankaoshi.moye;

/**
 * Shows the server page /notice.html through WebPageActivity.
 */
public class NoticeActivity extends WebPageActivity {

	public NoticeActivity() {
		super("公告", "/notice.html");
	}
}
