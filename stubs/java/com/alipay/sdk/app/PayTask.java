// Stand-in for the Alipay SDK's PayTask: nothing is paid; answers "user cancelled" (6001) unless a test sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Stand-in only, for tests: the resultStatus pay() answers ("9000" paid, "8000" pending). */
    public static String stubStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String status = stubStatus;
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
