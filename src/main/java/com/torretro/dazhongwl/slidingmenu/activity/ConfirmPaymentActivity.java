/*
 * Shows an order's total, loads the customer's coupons, lets the user pick one coupon and one of
 * two payment options, and submits the payment. Server replies arrive through getPostData or
 * GetUrlPostData tagged with a message code, and the handler's switch on that code updates the
 * screen or drives the next step. For Alipay, the signed string is handed to PayTask on a worker
 * thread, whose result is posted back to the handler. For WeChat, the returned fields fill req,
 * which msgApi sends. The fields orderId, totalPrice, couponsId, payAmount and status carry state
 * from onCreate and the coupon picker to the submit click.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;

//确认支付
public class ConfirmPaymentActivity extends BaseActivity implements View.OnClickListener {

	private static final String LTAG = ConfirmPaymentActivity.class.getSimpleName();
	// 订单号
	private String orderId;
	// 总价：总价-代金券=支付金额
	private String totalPrice;
	// 代金券id
	private String couponsId;
	// 总价
	private TextView cp_money;
	// 支付价格
	private TextView cp_pay;
	// 代金券金额
	private TextView cp_vouchers_money;
	// 支付宝支付选项
	private CheckBox cp_alipay_money;
	// 微信支付选项
	private CheckBox cp_weixinpay_money;
	// 代金券
	private RelativeLayout cp_vouchers;
	// 支付宝支付
	private RelativeLayout cp_alipay;
	// 微信支付
	private RelativeLayout cp_weixinpay;
	// 确认按钮
	private Button cp_submit;
	// 判断用户是否有可用代金券
	private int status = 0;
	// 支付金额
	private int payAmount = -1;
	/**
	 * A new instance replaces this on every getPostData call.
	 */
	private WaitingDataFromRemote dataFromRemote;
	private SharedPreferences sp;

	/**
	 * These codes become msg.what values that route each response to its case in the handler, so
	 * they must stay distinct from one another.
	 */
	private static final int EXCELLENT_COST = 2;

	// 返回的代金券消息
	private JSONObject selectedCoupon = null;
	private static final int SDK_PAY_FLAG = 3;
	private static final int SDK_CHECK_FLAG = 4;
	private static final int ALIPAYSIGN = 5;
	private static final int WEIXIN_PAY = 6;
	private static final int CASH_PAY = 7;

	/**
	 * 微信请求参数
	 */
	PayReq req;
	/**
	 * 微信api
	 */
	IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * 生成微信支付请求参数
	 * @param app_id		应用id
	 * @param partnerId		微信支付的商户号
	 * @param prepayId		微信生成的预支付会话标识
	 * @param nonceStr		随机字符串
	 * @param timeStamp		时间戳，字符串
	 * @param sign		签名
	 */
	public void genPayReq(String app_id , String partnerId,String prepayId,String nonceStr,String timeStamp,String sign) {
		// req is created in init, so this only works after onCreate has run.
		req.appId = app_id;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
	}

	/**
	 * Finishes through the shared activity manager rather than calling finish() directly.
	 */
	public void close() {
		AppActivityManager.getAppManager().finishActivity(this);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An empty coupon array sets status to 0 and a no-coupon label; a non-empty one sets
			// status to 1 and shows an arrow, and onClick reads status to decide whether the
			// picker can open.
			case EXCELLENT_COST:
				// 请求代金券回来后的消息
				JSONObject data = (JSONObject) msg.obj;
				JSONArray coupons = data.getJSONArray("data");
				if (coupons.size() == 0) {
					cp_vouchers_money
							.setBackgroundResource(0);
					cp_vouchers_money.setText("无可用代金券");
					status = 0;
				} else {
					cp_vouchers_money
							.setBackgroundResource(R.drawable.right_arrow);
					cp_vouchers_money.setText("");
					status = 1;
				}
				break;
			case ALIPAYSIGN:
				// 支付宝签名
				JSONObject jsonSign = (JSONObject) msg.obj;
				// Declared final so the Runnable below can capture it.
				final String payInfo = jsonSign.getString("sign");
				Log.v(LTAG, payInfo);
				// PayTask.pay blocks until the payment ends, so it runs here on its own thread and
				// posts the result back with sendMessage for the SDK_PAY_FLAG case.
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(ConfirmPaymentActivity.this);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				};
				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				break;
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					close();
					toast("支付成功");
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						toast("支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						toast("支付失败");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(ConfirmPaymentActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			case WEIXIN_PAY:
				// 微信支付
				JSONObject wxPayData = (JSONObject) msg.obj;
				// Reads six fields from the server reply into req, then registers the returned app
				// id before sending the request.
				genPayReq(wxPayData.getString("appId"), wxPayData.getString("partnerId"), wxPayData.getString("prepayId"), wxPayData.getString("nonceStr"),wxPayData.getString("timeStamp"), wxPayData.getString("sign"));
				msgApi.registerApp(req.appId);
				msgApi.sendReq(req);
				break;
			case CASH_PAY:
				// 现金支付
				toast("支付成功");
				close();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "确认支付");
		setContentView(R.layout.confirm_payment_activity);
		// init must run first, because initEvent needs the bound views and initData needs both the
		// views and sp.
		init();
		initEvent();
		initData();
	}

	private void init() {
		req = new PayReq();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		cp_money = (TextView) findViewById(R.id.cp_money);
		cp_pay = (TextView) findViewById(R.id.cp_pay);
		cp_vouchers_money = (TextView) findViewById(R.id.cp_vouchers_money);
		cp_alipay_money = (CheckBox) findViewById(R.id.cp_alipay_money);
		cp_weixinpay_money = (CheckBox) findViewById(R.id.cp_weixinpay_money);
		cp_vouchers = (RelativeLayout) findViewById(R.id.cp_vouchers);
		cp_alipay = (RelativeLayout) findViewById(R.id.cp_alipay);
		cp_weixinpay = (RelativeLayout) findViewById(R.id.cp_weixinpay);
		cp_submit = (Button) findViewById(R.id.cp_submit);
	}

	private void initEvent() {
		cp_vouchers.setOnClickListener(this);
		cp_alipay.setOnClickListener(this);
		cp_weixinpay.setOnClickListener(this);
		cp_submit.setOnClickListener(this);
	}

	private void initData() {
		// Expects a string array under "data" with the order id at index 0 and the total price at
		// index 1. Missing extras or a shorter array throws here.
		String orderInfo[] = getIntent().getExtras().getStringArray("data");
		orderId = orderInfo[0];
		totalPrice = orderInfo[1];
		cp_money.setText(totalPrice + "元");
		cp_pay.setText("还需支付：" + totalPrice + "元");// 默认没有代金券还需支付的金额
		Log.v(LTAG, "订单id为：" + orderId);
		// The reply is routed to the EXCELLENT_COST case.
		getPostData("https://server.example:12015/dzwl_hz/m/bag/selectByBagCoupons", EXCELLENT_COST, getCouponsParam());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in onClick.
		if (requestCode == 1) {
			Log.v(LTAG, "返回数据成功");
			if (resultCode == RESULT_OK && null != data) {
				selectedCoupon = JSON.parseObject(data.getExtras().getString("data"));
				Log.v(LTAG, selectedCoupon.toJSONString());
				cp_vouchers_money.setBackgroundResource(0);
				// Example: a total of "50" with a 20 coupon gives payAmount 30, and both options
				// stay visible. A 60 coupon gives -10, which is clamped to 0 and hides both
				// options, so submit takes the coupon-only path. parseInt throws if totalPrice is
				// not a whole number.
				int couponMoney = selectedCoupon.getIntValue("valiableMoney");
				cp_vouchers_money.setText(couponMoney + "元");
				payAmount = Integer.parseInt(totalPrice) - couponMoney;
				if (payAmount <= 0) {
					payAmount = 0;
					cp_alipay_money.setVisibility(View.GONE);
					cp_weixinpay_money.setVisibility(View.GONE);
				} else {
					cp_alipay_money.setVisibility(View.VISIBLE);
					cp_weixinpay_money.setVisibility(View.VISIBLE);
				}
				cp_pay.setText("还需支付" + payAmount + "元");
				couponsId = selectedCoupon.getString("id");
			}
		}
	}

	/**
	 * Each checkbox's background mirrors its checked state, so this runs after every toggle.
	 */
	public void updatePayCheckIcons() {
		if (cp_alipay_money.isChecked()) {
			cp_alipay_money
					.setBackgroundResource(R.drawable.autherized);
		} else {
			cp_alipay_money
					.setBackgroundResource(R.drawable.circle);
		}
		if (cp_weixinpay_money.isChecked()) {
			cp_weixinpay_money
					.setBackgroundResource(R.drawable.autherized);
		} else {
			cp_weixinpay_money
					.setBackgroundResource(R.drawable.circle);
		}
	}

	/**
	 * A success value of 0 wraps the parsed object in a Message and calls handler.handleMessage
	 * directly, so that case runs on the listener's thread without being queued. Any other value
	 * shows the server's msg. An exception from parsing, or from the handler case itself, is
	 * caught and shown as a parse-error toast.
	 */
	public void getPostData(String url, final int code, String param) {
		dataFromRemote = new WaitingDataFromRemote(this,
				new OnResponseResultListener() {

					@Override
					public void onResponseResult(String result) {
						Log.v(LTAG, result);
						try {
							JSONObject data = JSON.parseObject(result);
							int success = data.getIntValue("success");
							if (success == 0) {
								Log.v(LTAG, "请求成功");
								Message msg = new Message();
								msg.what = code;
								msg.obj = data;
								handler.handleMessage(msg);
							} else {
								toast(data.getString("msg"));
							}
						} catch (Exception e) {
							Log.v(LTAG, "异常==");
							toast("数据解析错误");
						}
					}
				});
		dataFromRemote.execute(url, param);
	}

	/**
	 * param：
	 * {
	 * "customerPhone"
	 * :"" //客户手机号 ,
	 * "begin"
	 * :"" //开始下标 ,
	 * "num"
	 * :"" //一页几条信息
	 * }
	 * @return jsonstring
	 */
	public String getCouponsParam() {
		JSONObject param = new JSONObject();
		param.put("customerPhone", sp.getString("userPhone", ""));
		// Asks for the first page of up to ten coupons for the stored phone number.
		param.put("begin", 1);
		param.put("num", 10);
		return param.toJSONString();
	}

	/**
	 * param：
	 * {
	 * "phone"
	 * : "string",  //客户手机号
	 *   "orderId": "string",  //订单号ID
	 *   "couponsId": "string" //代金券ID
	 * }
	 * result:
	 * {
	 *  "msg": "string",
	 *  "success": 0,
	 *  "sign": "string" //签名
	 * }
	 * @return jsonstring
	 */
	public String getAlipaySign() {
		JSONObject param = new JSONObject();
		param.put("phone", sp.getString("userPhone", ""));
		param.put("orderId", orderId);
		// couponsId is sent only after a coupon has been picked in onActivityResult.
		if (!TextUtils.isEmpty(couponsId)) {
			param.put("couponsId", couponsId);
		}
		Log.i("支付宝", param.toJSONString());
		return param.toJSONString();
	}

	/**
	 * param:
	 * {
	 *   "phone":"", // 客户手机号
	 *   "orderId":"", // 订单号ID
	 *   "couponsId":"", // 代金券订单号
	 *   "type":0, //微信app支付发0
	 *   "openid":"" //微信自动登录的openid
	 * }
	 * result:
	 * {
	 *  "msg": "string",
	 *  "success": 0,  //0-成功；1-失败
	 *  "data": {}  //请查看官方文档
	 * }
	 * @return json数据
	 */
	public String getweixinpay() {
		JSONObject param = new JSONObject();
		param.put("phone", sp.getString("userPhone", ""));
		param.put("orderId", orderId);
		param.put("couponsId", couponsId);
		param.put("type", 0);
		param.put("openid", "");
		Log.i("微信支付", param.toJSONString());
		return param.toJSONString();
	}

	/**
	 * param：
	 * {
	 * "phone":"" // 客户手机号
	 * "orderId":""// 订单号ID
	 * "accountInfo":[{  //支付信息json
	 * "type":0,  //支付类型（0-代金券、1-钱包）
	 * "account":"",  //对应类型的账号（类型为代金券的时候代金券ID、类型为钱包的时候填写钱包ID
	 * "money":"" //支付金额
	 * }]
	 * }
	 * result:
	 * {
	 *  "success":0,
	 *  "message":""
	 * }
	 * @return json信息
	 */
	public String getCashPay() {
		// 账户信息
		JSONArray array = new JSONArray();
		// A single entry of type 0 carries the chosen coupon id and the full total price as the
		// amount.
		JSONObject accountInfo = new JSONObject();
		accountInfo.put("type", 0);
		accountInfo.put("account", couponsId);
		accountInfo.put("money", totalPrice);
		array.add(accountInfo);
		// 参数
		JSONObject param = new JSONObject();
		param.put("phone", sp.getString("userPhone", ""));
		param.put("orderId", orderId);
		param.put("accountInfo", array);
		Log.i("现金支付", param.toJSONString());
		return param.toJSONString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 代金券
		case R.id.cp_vouchers:
			// status is still 0 before the coupon reply arrives, so tapping early also shows the
			// no-coupon toast.
			if (status == 0) {
				toast("无可用代金券。。。");
			} else if (status == 1) {
				Intent intent = new Intent(ConfirmPaymentActivity.this, MyExcellentCostActivty.class);
				Bundle bundle = new Bundle();
				bundle.putInt("data", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);// 请求返回用户选择的代金券
			}
			break;
		// 支付宝支付
		case R.id.cp_alipay:
			// Toggles this option and clears the other one, so after any tap at most one payment
			// option is checked.
			cp_alipay_money.setChecked(cp_alipay_money.isChecked() ? false : true);
			cp_weixinpay_money.setChecked(false);
			updatePayCheckIcons();
			break;
		// 微信支付
		case R.id.cp_weixinpay:
			cp_weixinpay_money.setChecked(cp_weixinpay_money.isChecked() ? false : true);
			cp_alipay_money.setChecked(false);
			updatePayCheckIcons();
			break;
		// 确认支付
		case R.id.cp_submit:
			// 当payAmount==0，表示代金券抵消了全部金额
			if (payAmount == 0) {
				// payAmount is 0 only when a picked coupon covers the whole total. The initial -1
				// skips this branch, so a payment option is required when no coupon is picked.
				Log.v(LTAG, couponsId + "");
				GetUrlPostData.getUrlData(this, handler, "https://server.example:12015/dzwl_hz/m/order/pay", getCashPay(), CASH_PAY);
				break;
			}
			// Alipay goes through getPostData and its direct handler call. WeChat and the
			// coupon-only path go through GetUrlPostData with the handler and their own codes.
			if (cp_alipay_money.isChecked()) {
				// 支付宝支付
				getPostData("https://server.example:12015/dzwl_hz/m/order/alipaySign", ALIPAYSIGN,getAlipaySign());
				break;
			}
			if (cp_weixinpay_money.isChecked()) {
				// 微信支付
				GetUrlPostData.getUrlData(this, handler, "https://server.example:12015/dzwl_hz/m/order/wxpaySign", getweixinpay(), WEIXIN_PAY);
				break;
			}
			// Reached when the amount is not fully covered and neither option is checked.
			toast("请选择支付方式：支付宝支付或者微信支付");
			break;
		default:
			break;
		}
	}
}
