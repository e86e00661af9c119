/*
 * A compound menu of three items inflated from menu_layout into this layout. Each item's click is
 * forwarded to the one registered listener as a scan, call or feedback callback.
 */
package com.obrarex.jiqing.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obrarex.jiqing.R;

public class MenuView extends LinearLayout{
	public interface OnMenuItemClickListener{
		void onScanClick(View v);
		void onCallClick(View v);
		void onFeedbackClick(View v);
	}
	/**
	 * Null until set, and clicks that arrive while it is null are ignored. A later set replaces
	 * the earlier listener.
	 */
	private OnMenuItemClickListener mMenuItemClickListener;
	
	public MenuView(Context context) {
		super(context);
		initView();
	}
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflating with this as root attaches the items, so the findViewById calls below find
		// them; both constructors depend on this.
		LayoutInflater.from(getContext()).inflate(R.layout.menu_layout, this);
		
		findViewById(R.id.item_scan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMenuItemClickListener != null){
					mMenuItemClickListener.onScanClick(v);
				}
			}
		});
		
		findViewById(R.id.item_call).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMenuItemClickListener != null){
					mMenuItemClickListener.onCallClick(v);
				}
			}
		});
		
		findViewById(R.id.item_feedback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMenuItemClickListener != null){
					mMenuItemClickListener.onFeedbackClick(v);
				}
			}
		});
	}
	
	/**
	 * Passing null stops click forwarding.
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener){
		mMenuItemClickListener = menuItemClickListener;
	}
}
