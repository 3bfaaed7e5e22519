/*
 * Shows the goods that can be redeemed with points, above a header with the user's avatar,
 * available points and grade badge, all loaded by one remote request when the screen is created.
 * onCreate binds the views and reads the saved user name and phone from the default shared
 * preferences. It then calls getData and attaches the adapter. The response callback appends rows
 * to the shared mList, fills the header and notifies MyAdapter, which draws each row straight from
 * mList. Tapping a row passes that row's goodsId to CommodityActivity, and the header controls
 * open the points and exchanged-goods screens.
 */
package com.torretro.dazhongwl.market;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.slidingmenu.activity.MyIntegralActivity;
import com.torretro.dazhongwl.utils.MyDateUtils;
import com.torretro.dazhongwl.utils.RoundImageView;
import com.torretro.dazhongwl.utils.SetPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketActivity extends BaseActivity {

    private static final String LTAG = MarketActivity.class.getSimpleName();
    private ListView mListView;
    private Button exchangedButton;
    /**
     * One map per goods item from the reply's data array. The response callback appends to it, and
     * both MyAdapter and the item click listener read it by position.
     */
    private List<Map<String, Object>> mList;
    private ImageView backButton, gradeIcon;
    private LinearLayout pointsLayout;
    private RoundImageView iv_icon;
    private TextView tv_name, tv_score;
    private SharedPreferences sp;
    /**
     * Saved user name. When it is empty, the header shows a grade label in its place.
     */
    private String name;
    private MyAdapter mAdapter;
    private WaitingDataFromRemote dataFromRemote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.market);
        mListView = (ListView) findViewById(R.id.listview);
        gradeIcon = (ImageView) findViewById(R.id.imageview_star);
        backButton = (ImageView) findViewById(R.id.imageview_back);
        exchangedButton = (Button) findViewById(R.id.button_exchanged);
        pointsLayout = (LinearLayout) findViewById(R.id.layout_jifen);
        iv_icon = (RoundImageView) findViewById(R.id.imageview_icon);
        tv_name = (TextView) findViewById(R.id.textview_name);
        tv_score = (TextView) findViewById(R.id.textview_mine);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        name = sp.getString("userName", "");

        // mList is created before getData because the callback appends to it. The callback also
        // calls mAdapter.notifyDataSetChanged, and mAdapter is only assigned after getData
        // returns.
        mList = new ArrayList<>();
        getData();
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MarketActivity.this, MyIntegralActivity.class));
            }
        });

        exchangedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MarketActivity.this, ExchangedActivity.class));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActivityManager.getAppManager().finishActivity(MarketActivity.this);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MarketActivity.this, CommodityActivity.class);
                // Sends goodsId as a string under the extra key "MarketActivity". Because of the
                // "" concatenation, a missing id arrives as the text "null".
                intent.putExtra("MarketActivity", mList.get(position).get("goodsId") + "");
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the saved phone number as a JSON body. When success is 0, each data item is appended
     * to mList as a map and the header is filled from sdata. Any other success value only shows an
     * error toast. Rows are appended without clearing mList first.
     */
    private void getData() {
        dataFromRemote = new WaitingDataFromRemote(this, new OnResponseResultListener() {
            @Override
            public void onResponseResult(String result) {
                Log.v(LTAG, result);
                JSONObject json = JSONObject.parseObject(result);
                // getIntValue returns 0 when the key is absent, so a reply without "success" takes
                // the success branch.
                int success = json.getIntValue("success");
                if (success == 0) {
                    JSONArray ja = json.getJSONArray("data");
                    if (ja.size() != 0) {
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            map.put("goodsId", jo.getString("goodsId"));
                            map.put("name", jo.getString("name"));
                            map.put("filePath", jo.getString("filePath"));
                            map.put("description", jo.getString("description"));
                            // points and level are stored as Integers, 0 when absent. Every other
                            // field is stored as a String, which may be null.
                            map.put("points", jo.getIntValue("points"));
                            map.put("rule", jo.getString("rule"));
                            map.put("ruleDescription", jo.getString("ruleDescription"));
                            map.put("startDate", jo.getString("startDate"));
                            map.put("endDate", jo.getString("endDate"));
                            map.put("city", jo.getString("city"));
                            map.put("process", jo.getString("process"));
                            map.put("notice", jo.getString("notice"));
                            map.put("orderNum", jo.getString("orderNum"));
                            map.put("sum", jo.getString("sum"));
                            map.put("validNum", jo.getString("validNum"));
                            map.put("level",jo.getIntValue("level"));
                            mList.add(map);
                        }
                    }
                    // If sdata is missing, sdata.getString throws; the exception is caught and
                    // logged here. The adapter is still notified afterwards, so the rows already
                    // added are shown.
                    try {
                        JSONObject sdata = json.getJSONObject("sdata");
                        SetPicture.setPicture(sdata.getString("headPic"), iv_icon);
                        tv_score.setText("" + sdata.getIntValue("pointsAvailable"));

                        // Levels 1 to 4 each pick a badge drawable and a fallback label used when
                        // name is empty. For example, level 3 with an empty name shows the gold
                        // badge and the third label. Any other level leaves the badge and the name
                        // text unchanged.
                        int level = sdata.getIntValue("level");
                        if (level == 1) {
                            gradeIcon.setImageResource(R.drawable.sliding_medal);
                            if (TextUtils.isEmpty(name)) {
                                tv_name.setText("普通用户");
                            }else{
                                tv_name.setText(name);
                            }
                        } else if (level == 2) {
                            gradeIcon.setImageResource(R.drawable.sliver);
                            if (TextUtils.isEmpty(name)) {
                                tv_name.setText("白银用户");
                            }else{
                                tv_name.setText(name);
                            }
                        } else if (level == 3) {
                            gradeIcon.setImageResource(R.drawable.gold);
                            if (TextUtils.isEmpty(name)) {
                                tv_name.setText("金牌用户");
                            }else{
                                tv_name.setText(name);
                            }
                        }else if(level==4) {
                            gradeIcon.setImageResource(R.drawable.diamond);
                            if (TextUtils.isEmpty(name)) {
                                tv_name.setText("钻石用户");
                            }else{
                                tv_name.setText(name);
                            }
                        }
                    } catch (Exception e) {
                        Log.i("===", "error--" + e);
                    }
                    mAdapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(getApplicationContext(), "服务器连接错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Request body is {"phone": <saved userPhone, or empty when unset>}.
        JSONObject json=new JSONObject();
        json.put("phone", sp.getString("userPhone", ""));
        dataFromRemote.execute("https://api.example:12015/app/m/goods/select", json.toJSONString());
    }


    /**
     * List adapter over mList that uses the view-holder pattern. Each item's id is simply its
     * position.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when no recycled view is passed in. Recycled views
            // carry their ViewHolder in the tag, so findViewById runs once per row view rather
            // than once per bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.market_lv_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.imageview_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.textview_card);
                holder.tv_date = (TextView) convertView.findViewById(R.id.textview_date);
                holder.tv_content = (TextView) convertView.findViewById(R.id.textview_huafei);
                holder.tv_num = (TextView) convertView.findViewById(R.id.thousand);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The "" + concatenation turns a missing value into the text "null" instead of
            // throwing.
            holder.tv_name.setText("" + mList.get(position).get("name"));
            holder.tv_content.setText("" + mList.get(position).get("description"));
            // endDate is converted with MyDateUtils.getDay and then prefixed with the validity
            // label.
            holder.tv_date.setText("有效期：" + MyDateUtils.getDay("" + mList.get(position).get("endDate")));
            holder.tv_num.setText("" + mList.get(position).get("points"));
            // Image load failures are swallowed, so one bad filePath does not break the rest of
            // the list.
            try {
                SetPicture.setPicture((String) mList.get(position).get("filePath"), holder.iv);
            } catch (Exception e) {

            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so rebinding a recycled row skips the view lookups.
     */
    class ViewHolder {
        TextView tv_name, tv_content, tv_date, tv_num;
        ImageView iv;
    }
}
