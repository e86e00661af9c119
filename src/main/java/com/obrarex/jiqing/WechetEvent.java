package com.obrarex.jiqing;

/**
 * 通知事件
 */

public class WechetEvent implements EventBusUtils.IEvent {
	
	public static final int ACT_LOGIN = 0;
	public static final int ACT_SHARE = 1;
	
	public ShareBean share;
	//执行的事件类型
	public int act    ;
	
	public WechetEvent(int act) {
		this.act = act; //指定操作类型
	}
	public WechetEvent(ShareBean share) {
		act = ACT_SHARE;
		this.share = share;
	}
}
