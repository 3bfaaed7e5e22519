// Stand-in for the WeChat SDK's WXAPIFactory: an API that registers and sends nothing (no payment happens).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** Stand-in only, for tests: what sendReq answers (false unless a test sets it). */
    public static boolean stubSendReqResult;
    /** Stand-in only, for tests: the last request sendReq was given. */
    public static BaseReq stubLastReq;

    // Must not touch the context: it is called from a field initializer before the Activity is attached.
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                stubLastReq = req;
                return stubSendReqResult;
            }
        };
    }
}
