package com.torretro.dazhongwl.listener;

/**
 * Description : 滑动监听事件
 *
 */
public interface SlidListener {
    /**
     * Description : 开始打开
     *
     */
    public void startOpen();
    
    /**
     * Description : 开始关闭
     *
     */
    public void startClose();
    
    /**
     * Description : 结束打开
     *
     */
    public void endOpen();

    /**
     * Description : 结束关闭
     *
     */
    public void endClose();

}
