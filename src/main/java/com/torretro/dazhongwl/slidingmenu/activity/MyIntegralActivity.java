/*
 * Shows the user's points history: getPostData posts the phone number stored under "userPhone" in
 * default shared preferences to a remote endpoint through WaitingDataFromRemote. The response
 * listener parses the JSON and, when "success" is 0, hands the parsed object to the handler with
 * what=1; otherwise it toasts the server's "msg". The handler fills the available and total point
 * labels from "sdata" and stores the "data" array in the list field, which MyAdapter reads row by
 * row. The adapter is attached only after list is first assigned, because getCount dereferences
 * list.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.MyDateUtils;

/***
 * 
 * 我的积分界面
 */
public class MyIntegralActivity extends BaseActivity {
	private SharedPreferences sp;
	private static final String LTAG=MyIntegralActivity.class.getSimpleName();
	private ListView mi_lv;
	private MyAdapter adapter;
	private Context context;
	private JSONArray list=null;
	private TextView total_integral,current_integral;
	private WaitingDataFromRemote dataFromRemote;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(R.drawable.left_arrow, 0, "积分详情");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_activity);
		init();
		initEvent();
		initData();
	}
	/**
	 * Must run before initData, since getPostData reads sp and the handler writes into these
	 * TextViews.
	 */
	private void init() {
		// 初始化控件以及页面 
	sp=PreferenceManager.getDefaultSharedPreferences(this);
	 adapter=new MyAdapter();
	 context=getApplicationContext();
	 mi_lv=(ListView)findViewById(R.id.mi_lv);
	total_integral=(TextView)findViewById(R.id.total_integral);
	current_integral=(TextView)findViewById(R.id.current_integral);
	}
	private void initEvent() {
		 // 添加监听事件
	}
	  private void initData() {
	    getPostData();
	  }
	  //用Handler进行数据处理
	  private Handler handler=new Handler(){
			  // A Handler built with no arguments binds to the looper of the creating thread, here
			  // the main thread, so these view updates run on the UI thread.
			  public void handleMessage(android.os.Message msg) {
				  if(msg.what==1){
					  JSONObject data = (JSONObject)msg.obj;
					  JSONObject sdata=data.getJSONObject("sdata");
					  current_integral.setText(sdata.getIntValue("pointsAvailable")+"");
					  total_integral.setText(sdata.getIntValue("pointsSum")+"");
					  // The first response assigns list before attaching the adapter, so getCount
					  // never sees null; later responses swap the array and only refresh the rows.
					  if(list==null){
						
							 list=data.getJSONArray("data");
							 mi_lv.setAdapter(adapter);
					  }else{
						    list=data.getJSONArray("data");
							adapter.notifyDataSetChanged();
					  }
					
				  }
				  
			  };
		  
	  };
	  /**
	   * 获取网络数据
	   */
	 public void getPostData(){
		  // The listener only parses and forwards; all view changes happen in the handler.
		  dataFromRemote = new WaitingDataFromRemote(MyIntegralActivity.this,new OnResponseResultListener() {
				@Override
				public void onResponseResult(String result) {
					Log.v(LTAG, result);
					JSONObject data = JSON.parseObject(result);
					int success = data.getIntValue("success");
					if (success == 0) {
						Log.v(LTAG, "请求成功");
						Message msg=new Message();
						msg.what=1;
						msg.obj=data;
						handler.sendMessage(msg);
					} else {
						toast((data.getString("msg")));
					}
				}
			});
			JSONObject param = new JSONObject();
			// With no stored phone the request is still sent, with an empty string.
			param.put("phone", sp.getString("userPhone", ""));
			// The array holds the URL first and the JSON request body second.
			dataFromRemote
					.execute(new String[] { "https://api.example:12015/dzwl_hz/m/goods/selectByphone", param.toJSONString() });
	  }
	  
	  /***
	   * 内部类
	   * 让listview使用
	   */
	  class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return list.size();
			}
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			@Override
			public View getView(int pos, View view, ViewGroup arg2) {
				ViewHolder holder=null;
				// Rows are recycled: a new view is inflated only when none is offered, and its
				// looked-up children are cached in the tag for reuse.
				if(view==null){
					view = LayoutInflater.from(context).inflate(R.layout.my_integral_lv_item, null);
					holder=new ViewHolder();
					holder.mi_title=(TextView)view.findViewById(R.id.mi_title);
					holder.mi_time=(TextView)view.findViewById(R.id.mi_time);
					holder.mi_content=(TextView)view.findViewById(R.id.mi_content);
					holder.mi_status=(TextView)view.findViewById(R.id.mi_status);
					view.setTag(holder);
				}else{
					holder=(ViewHolder)view.getTag();
				}
				JSONObject object=list.getJSONObject(pos);
				holder.mi_title.setText(object.getString("name"));
				holder.mi_time.setText(MyDateUtils.getDay(object.getString("createDate")));
				holder.mi_content.setText(object.getString("description"));
				// Type 0 marks a gain shown in light blue and any other type a spend shown in red,
				// e.g. type 0 with points "20" gives "+20积分", type 1 gives "-20积分".
				if( object.getInteger("type")==0){
					holder.mi_status.setTextColor(Color.rgb(75, 203, 250));
					holder.mi_status.setText("+"+object.getString("points")+"积分");
				}else{
					holder.mi_status.setTextColor(Color.RED);
					holder.mi_status.setText("-"+object.getString("points")+"积分");
				}
				
							
				return view;
			}
			class ViewHolder{
				TextView mi_title;
				TextView mi_time;
				TextView mi_content;
				TextView mi_status;
			}
}
}
