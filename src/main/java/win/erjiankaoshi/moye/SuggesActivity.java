package win.erjiankaoshi.moye;

/**
 * Shows the server page /keynote.html through WebPageActivity.
 */
public class SuggesActivity extends WebPageActivity {

	public SuggesActivity() {
		super("考试重点", "/keynote.html");
	}
}
