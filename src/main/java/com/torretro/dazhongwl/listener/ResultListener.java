package com.torretro.dazhongwl.listener;

public interface ResultListener {
     /**
       * code   请求的code名
       * state 是否成功
      */
    public void onNetResult(int code,String state);
}
