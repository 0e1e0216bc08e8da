/*
 * Static logging gate: each method writes to the Android log under the tag "MZ" only while
 * debugEnabled is true, and that flag starts false. debug, verbose and trace all log at debug
 * level.
 */
package mezzo.util;

import android.util.Log;

public class AdLog {

	static public boolean debugEnabled;
	
	static public final void debug(final String s) {
		if (debugEnabled)
			Log.d("MZ", s);
	}
	
	static public final void verbose(final String s) {
		if (debugEnabled)
			Log.d("MZ", s);
	}
	
	static public final void error(final String s) {
		if (debugEnabled)
			Log.e("MZ", s);
	}
	
	static public final void info(final String s) {
		if (debugEnabled)
			Log.i("MZ", s);
	}
	
	static public final void trace(final String s) {
		if (debugEnabled)
			Log.d("MZ", s);
	}
	
}
