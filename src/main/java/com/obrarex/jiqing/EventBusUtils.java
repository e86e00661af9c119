/*
 * Thin wrappers around EventBus's default instance. post takes only IEvent, so only types marked
 * with that interface, such as WechatEvent, can be sent; a subscriber receives events only between
 * register and unregister.
 */
package com.obrarex.jiqing;

import de.greenrobot.event.EventBus;

/**
 * EventBus 工具类：注册、注销、发送事件
 */
public class EventBusUtils {
	//可通过EventBus发送的事件
	public interface IEvent {
	}

	public static void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public static void post(IEvent event) {
		EventBus.getDefault().post(event);
	}
}
