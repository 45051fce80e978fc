// Stand-in for the outside Decoder.BASE64Encoder library, which no reachable registry serves:
// encode gives standard Base64 text, handing on to Android's Base64.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
