package win.erjiankaoshi.moye;

/**
 * Shows the server page /getpassword.html under the title passed to WebPageActivity.
 */
public class GetPassWordActivity extends WebPageActivity {

	public GetPassWordActivity() {
		super("找回密码", "/getpassword.html");
	}
}
