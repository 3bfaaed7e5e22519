/*
 * Sends a request through WaitingDataFromRemote, parses the JSON reply and turns its "success"
 * code into a Handler message, so the calling screen reacts in handleMessage according to what.
 * The overload without a Context only forwards messages. The Context overload can also show toasts
 * or open the password screen. Both store their task in one shared static field, which each call
 * overwrites.
 */
package com.torretro.dazhongwl.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.usercenter.UpdatePasswordActivity;

public class GetUrlPostData {
    /**
     * Holds only the most recently started task; every call to either overload replaces it.
     */
    static WaitingDataFromRemote dataFromRemote;

    //没有加载框的网络
    public static void getUrlData(final Handler handler,String url,String param,final int code){
        dataFromRemote=new WaitingDataFromRemote(new OnResponseResultListener() {
            @Override
            public void onResponseResult(String result) {
                JSONObject data = JSON.parseObject(result);
                int success = data.getIntValue("success");
                Message msg = new Message();
                if (success == 0) {
                    msg.what = code;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else if (success == 1) {
                    msg.what = 0;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else if(success==-1) {
                    msg.what = 6;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        });
        dataFromRemote.execute(url, param);

    }

    /**
     * Mapping: 0 sends what = code; 1 sends what = 0 and toasts the reply's msg; 2 opens
     * UpdatePasswordActivity with key = 1 and sends no message; 3 sends what = 5; -1 only toasts
     * msg. getIntValue also parses a quoted number such as "-1".
     */
    public static void getUrlData(final Context context,final Handler handler,String url, String param,final int code) {
        dataFromRemote = new WaitingDataFromRemote(context,new OnResponseResultListener() {
            @Override
            public void onResponseResult(String result) {
                JSONObject data = JSON.parseObject(result);
                int success = data.getIntValue("success");
                Message msg = new Message();
                if (success == 0) {
                    msg.what = code;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else if (success == 1) {
                    msg.what = 0;
                    msg.obj = data;
                    handler.sendMessage(msg);
                    Toast.makeText(context,data.getString("msg"),Toast.LENGTH_SHORT).show();
                }else if(success==2){
                    Intent intent=new Intent(context,UpdatePasswordActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("key", 1);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(success==3){
                    Log.v("tag", "请求数据成功");
                    msg.what = 5;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }else if(success==-1){
                    Toast.makeText(context, data.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            }
        });
        dataFromRemote.execute(url, param);
    }
}
