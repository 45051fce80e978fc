/*
 * Shows the amount and purchase text passed in the Intent and hands the trade data to PayService
 * when the pay button is pressed. RESULT_OK is set only when pay reports success; otherwise a
 * toast is shown and the screen stays open.
 */
package win.erjiankaoshi.moye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sharenote.pay.PayService;

/**
 * 确认订单：显示金额与所购科目，支付成功后以 RESULT_OK 返回
 */
public class CheckOrderActivity extends Activity implements View.OnClickListener {

	private int money;
	private String tradeJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_order);
		// money falls back to 0 when the extra is missing; tradeJson may then be null.
		money = getIntent().getIntExtra("money", 0);
		tradeJson = getIntent().getStringExtra("trade_json");
		((TextView) findViewById(R.id.title)).setText("确认订单");
		((TextView) findViewById(R.id.buy_info)).setText(getIntent().getStringExtra("buyInfo"));
		((TextView) findViewById(R.id.money)).setText("合计：" + money + "元");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.pay_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_button:
			// Without this branch the result stays at the default RESULT_CANCELED, so the caller
			// sees a cancelled order.
			if (PayService.instance.pay(this, tradeJson, money)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, "支付未完成，未购买任何科目!", Toast.LENGTH_SHORT).show();
			}
			break;
		// Leaves without setting a result, which the caller also sees as cancelled.
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}
}
