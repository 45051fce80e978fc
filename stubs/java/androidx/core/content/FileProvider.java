// Stand-in for androidx.core.content.FileProvider (an AAR not on the reachable registries):
// getUriForFile alone, giving a content:// Uri for the file under the authority it is given.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
	}
}
