/*
 * Event sent through EventBusUtils to say which WeChat action to run; the ShareBean constructor
 * always sets ACT_SHARE, while the int constructor leaves share null.
 */
package com.obrarex.jiqing;

/**
 * 通知事件
 */

public class WechatEvent implements EventBusUtils.IEvent {
	
	public static final int ACT_LOGIN = 0;
	public static final int ACT_SHARE = 1;
	
	public ShareBean share;
	//执行的事件类型
	public int act    ;
	
	public WechatEvent(int act) {
		this.act = act; //指定操作类型
	}
	public WechatEvent(ShareBean share) {
		act = ACT_SHARE;
		this.share = share;
	}
}
