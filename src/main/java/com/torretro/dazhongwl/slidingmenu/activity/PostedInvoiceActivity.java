/*
 * Shows invoice and delivery details for one order, whose id arrives as the "orderId" intent
 * extra. onCreate binds the views and click handlers first. It then calls loadInvoiceInfo, which
 * posts the id and fills the views in its response callback. Company invoices also get a click
 * handler on the type row that opens a dialog of company fields, read from the same parsed reply.
 * The submit button simply closes the screen.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;

import java.util.ArrayList;
import java.util.List;

public class PostedInvoiceActivity extends BaseActivity {
	private TextView tv_address, tv_name, tv_phone, tv_money;
	private TextView tv_type, tv_delivery, tv_num;
	private Button button_submit;
	private DeliveryAdapter mAdapter;
	private WaitingDataFromRemote dataFromRemote;
	/**
	 * Backing list for DeliveryAdapter, which hands these views out directly; it starts empty.
	 */
	private List<View> list = new ArrayList<View>();
	private RelativeLayout rl_type, rl_num;
	private TextView dia_account, dia_address, dia_bank, dia_name, dia_taxpayerId,
			dia_phone;
	private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "开票信息");
		setContentView(R.layout.postedinvoice);
		init();
		listener();
		// A missing extra gives null, which is passed on unchanged to loadInvoiceInfo.
		String orderId = this.getIntent().getStringExtra("orderId");
		Log.i("===", "orderId---" + orderId);
		// Called after init so the views the callback fills already exist.
		loadInvoiceInfo(orderId);
	}

	public void init() {
		tv_address = (TextView) findViewById(R.id.textview_address);
		tv_name = (TextView) findViewById(R.id.textview_name);
		tv_phone = (TextView) findViewById(R.id.textview_phone);
		tv_money = (TextView) findViewById(R.id.textview_money);
		tv_type = (TextView) findViewById(R.id.textview_type);
		tv_delivery = (TextView) findViewById(R.id.textview_delivery);
		tv_num = (TextView) findViewById(R.id.textview_num);
		button_submit = (Button) findViewById(R.id.button_submit);
		rl_num = (RelativeLayout) findViewById(R.id.relative8);
		rl_type = (RelativeLayout) findViewById(R.id.relative6);
		

		mAdapter = new DeliveryAdapter();
	}

	public void listener() {
		button_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppActivityManager.getAppManager().finishActivity();
			}
		});
		// The number row never opens details; tapping it only shows a toast.
		rl_num.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toast("暂无订单信息");

			}
		});
	}

	public void loadInvoiceInfo(String orderId) {

		dataFromRemote = new WaitingDataFromRemote(this,
				new OnResponseResultListener() {

					@Override
					public void onResponseResult(String result) {
						Log.v("===========", result);
						// Declared final so the dialog listener below can read the company fields
						// from this same reply on a later click.
						final JSONObject json = JSONObject.parseObject(result);

						int success = json.getIntValue("success");
						// Views are filled only when success is 0; otherwise they keep their
						// layout defaults and no message is shown.
						if (success == 0) {
							// The amount is read as an int and given the 元 suffix, so 120 displays
							// as "120元".
							tv_money.setText(""
									+ json.getIntValue("totalAmount") + "元");
							tv_name.setText(json.getString("receiver"));
							tv_phone.setText(json.getString("receiverPhone"));
							tv_address.setText(json
									.getString("receiverAddress"));
							// A value of 0 sets the personal label, and 1 sets the company label
							// plus the detail dialog; any other value leaves the type text as laid
							// out and the row without a handler.
							if (json.getIntValue("invoiceType") == 0) {
								tv_type.setText("个人发票");
							} else if (json.getIntValue("invoiceType") == 1) {
								tv_type.setText("公司发票");

								rl_type.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The builder and dialog views are recreated on every
										// click, so each tap inflates a fresh dialog from the
										// captured reply.
										builder = new AlertDialog.Builder(
												PostedInvoiceActivity.this);
										View view = LayoutInflater.from(
												PostedInvoiceActivity.this)
												.inflate(R.layout.dialog_type,
														null);
										dia_account = (TextView) view
												.findViewById(R.id.tv_account);
										dia_address = (TextView) view
												.findViewById(R.id.tv_com_address);
										dia_bank = (TextView) view
												.findViewById(R.id.tv_bank);
										dia_name = (TextView) view
												.findViewById(R.id.tv_com_name);
										dia_taxpayerId = (TextView) view
												.findViewById(R.id.tv_num);
										dia_phone = (TextView) view
												.findViewById(R.id.tv_com_phone);
										dia_name.setText(json
												.getString("companyName"));
										dia_taxpayerId.setText(json
												.getString("taxpayerId"));
										dia_address
												.setText(json
														.getString("companyAddress"));
										dia_phone.setText(json
												.getString("companyPhone"));
										dia_account.setText(json
												.getString("companyAccount"));
										dia_bank.setText(json
												.getString("accountBank"));
										
										builder.setView(view);
										// The only button has the confirm label and no listener,
										// so pressing it just dismisses the dialog.
										builder.setNegativeButton("确定", null);
										builder.show();

									}
								});
							}
							// The courier name and number are set for every invoice type, outside
							// the type branch.
							tv_delivery.setText(json.getString("expressName"));
							tv_num.setText(json.getString("expressNumber"));

						}
					}

				});
		Log.i("===", "----");
		JSONObject json = new JSONObject();
		json.put("orderId", orderId);
		dataFromRemote.execute("https://backend.example:12015/app/m/order/invoiceInfo",
				json.toJSONString());
	}

	/**
	 * Serves the views in list by position; convertView is ignored because each item is already a
	 * built view, and each item's id is its position.
	 */
	class DeliveryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return list.get(position);
		}

	}

}
