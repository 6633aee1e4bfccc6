// Stand-in for the crash reporting service: logs the reported error.
package optional.rn;

import android.util.Log;

import java.util.HashMap;

public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Exception e, HashMap error) {
        Log.e(TAG, "report " + error, e);
    }
}
