/*
 * Stand-in for androidx.core's ContextCompat (an AAR not served as a plain jar here): only the
 * permission check that the code calls, asked of the context as the library does.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
