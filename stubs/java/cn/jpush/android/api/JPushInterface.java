// Stand-in for the JPush SDK's JPushInterface: registers at once (broadcasting a registration id derived from the package name) and accepts tags.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        // The registration id here is the package name's hash in hex, fixed for each app, unlike
        // the real SDK, where the server issues it.
        intent.putExtra(EXTRA_REGISTRATION_ID, Integer.toHexString(pkg.hashCode()));
        intent.addCategory(pkg);
        intent.setPackage(pkg);
        context.sendBroadcast(intent);
    }

    public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, null, tags));
    }
}
