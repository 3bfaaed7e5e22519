/*
 * Collects the recipient's name, phone and address for an invoice on the orders passed in, and
 * posts them as JSON to the addInvoice endpoint. onCreate builds the views and reads two intent
 * extras: the order-id JSON array text and the integer price. listener() then wires the
 * personal-invoice row and the submit button. Submit copies the trimmed inputs into invoiceFields
 * and checks them, and only when they pass does it call getDataPerson. That method's callback
 * either closes the screen or shows the server's message.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;

import java.util.List;

public class InvoiceInformationActivity extends BaseActivity {

    private EditText et_receiver,et_rece_ph,et_add;
    private Button button_submit;
    private ImageView iv_per;
    private LinearLayout ll_per;
    /**
     * Fixed slots for the submitted values: 0 receiver, 1 phone, 2 address, 3 invoice type, 4
     * price as text. getDataPerson builds its request body from slots 0 to 2.
     */
    private String[] invoiceFields = new String[5];
    private String[] params2 = new String[11];
    private WaitingDataFromRemote dataFromRemote;
    /**
     * Submit does nothing unless this is true. The personal row's click sets it back to true.
     */
    private boolean personalInvoice = true;
    private TextView tv_price;
    private String orderId;
    /**
     * Parsed from the orderId extra and sent under the orderId key as a JSON array, so one request
     * can carry more than one id.
     */
    private JSONArray orderIds;
    /**
     * Whole-number amount from the extras. Bundle.getInt yields 0 when the key is absent.
     */
    private int actualPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActionBar(R.drawable.left_arrow, 0,"开票信息");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoiceinformation);
        init();
        listener();
    }


    public void init() {
        ll_per = (LinearLayout) findViewById(R.id.linear_per);

        iv_per = (ImageView) findViewById(R.id.iv_per);
        iv_per.setImageDrawable(getResources().getDrawable(R.drawable.autherized));
        button_submit = (Button) findViewById(R.id.button_submit);

        et_receiver = (EditText) findViewById(R.id.et_receiver);
        et_rece_ph = (EditText) findViewById(R.id.et_rece_ph);
        et_add = (EditText) findViewById(R.id.et_rece_add);

        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");

        // The orderId extra must be JSON array text, for example ["a","b"]. It is parsed once here
        // and reused at every submit.
        orderIds = JSON.parseArray(orderId);

        Log.v("订单id", orderId.toString());

        actualPrice = bundle.getInt("actualPrice");
        tv_price = (TextView) findViewById(R.id.textview_num);
        // The amount is followed by the unit suffix, so a price of 120 is shown as 120 with that
        // suffix.
        tv_price.setText(actualPrice + "元");
    }

    public void listener() {
        ll_per.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-selects the personal option by restoring the same checked image that init
                // sets.
                iv_per.setImageDrawable(getResources().getDrawable(R.drawable.autherized));

                personalInvoice = true;
            }
        });


        button_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (personalInvoice) {

                    invoiceFields[0] = et_receiver.getText().toString().trim();
                    invoiceFields[1] = et_rece_ph.getText().toString().trim();
                    invoiceFields[2] = et_add.getText().toString().trim();
                    // Slots 3 and 4 are filled by code and are never empty, so the empty check
                    // below can only fail on the three typed fields.
                    invoiceFields[3] = "0";
                    invoiceFields[4] = actualPrice + "";

                    Log.v("测试", invoiceFields[0] + "," + invoiceFields[1] + "," + invoiceFields[3] + "," + invoiceFields[4]);
                    if (TextUtils.isEmpty(invoiceFields[0]) || TextUtils.isEmpty(invoiceFields[1]) || TextUtils.isEmpty(invoiceFields[2]) ||
                            TextUtils.isEmpty(invoiceFields[3]) || TextUtils.isEmpty(invoiceFields[4])) {
                        toast("请填写信息");
                    } else {
                        // The phone must be exactly 11 characters, all digits. 12345678901 passes;
                        // 1234567890 (ten digits) and 1234567890x both fail.
                        if (invoiceFields[1].length() == 11 && invoiceFields[1].matches("[0-9]+")){
                            Log.v("订单id",orderIds.toJSONString());
                        getDataPerson(invoiceFields);}else toast("请输入正确的手机号码");
                    }

                }
            }
        });
    }


    /**
     * 获取参数,上传数据
     */
    public void getDataPerson(String[] params) {

        // A success value of 0 means the invoice was accepted. In that case the current activity
        // is finished through AppActivityManager before the toast; any other value shows the
        // server's msg text.
        dataFromRemote = new WaitingDataFromRemote(this, new OnResponseResultListener() {
            @Override
            public void onResponseResult(String result) {

                Log.i("===", "invoiceInformationActivity---" + result);
                JSONObject json = JSONObject.parseObject(result);
                if (json.getIntValue("success") == 0) {
                    AppActivityManager.getAppManager().finishActivity();
                    toast("开票成功");
                } else {
                    toast(json.getString("msg"));
                }

            }
        });

        // The body takes slots 0 to 2 of invoiceFields plus orderIds and actualPrice. The price
        // goes as a number, and the invoice type is the fixed string 0.
        JSONObject json = new JSONObject();
        json.put("orderId", orderIds);
        json.put("receiver", invoiceFields[0]);
        json.put("receiverPhone", invoiceFields[1]);
        json.put("receiverAddress", invoiceFields[2]);
        json.put("invoiceType", "0");
        json.put("actualPrice", actualPrice);

        dataFromRemote.execute("https://api.example:12015/dzwl_hz/m/order/addInvoice", json.toJSONString());
    }

    /**
     * 上传固定的测试开票数据
     */
    public void getDataAdd(List<String> orderId,String[] params) {

        dataFromRemote = new WaitingDataFromRemote(this, new OnResponseResultListener() {
            @Override
            public void onResponseResult(String result) {

                Log.i("===", "invoiceInformationActivity---" + result);
                JSONObject json = JSONObject.parseObject(result);
                if (json.getIntValue("success") == 0) {
                    toast("提交成功");
                }

            }
        });

        // Sends invoice type 1 with company name, taxpayer id, address, phone, account and bank
        // fields, and the price as a string. On success it only shows a toast and the screen stays
        // open.
        JSONObject json = new JSONObject();
        json.put("orderId", "2015081410210100002");
        json.put("receiver", "张三");
        json.put("receiverPhone", "12345678901");
        json.put("receiverAddress", "中国");
        json.put("invoiceType", "1");
        json.put("companyName", "示例公司");
        json.put("taxpayerId", "123");
        json.put("companyAddress", "示例路");
        json.put("companyPhone", "1234");
        json.put("companyAccount", "1111");
        json.put("accountBank", "中国银行");
        json.put("actualPrice", "122.3");

        dataFromRemote.execute("https://api.example:12015/dzwl_hz/m/order/addInvoice", json.toJSONString());
    }
}
