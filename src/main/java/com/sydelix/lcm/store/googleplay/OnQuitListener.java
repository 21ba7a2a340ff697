/*
 * Single callback that receives one message string on completion.
 */
package com.sydelix.lcm.store.googleplay;

/**
 * OnQuitListener
 * 退出游戏回调监听
 */
public interface OnQuitListener {

    public void onQuitComplete(String msg);

}
