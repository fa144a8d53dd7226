/*
 * Application subclass that stores itself in a static field when the process starts and
 * initialises the JPush client with logging on. It also hands out one shared FinalHttp client and
 * one shared FinalBitmap loader, each created lazily on its first request and reused by every
 * later caller.
 */
package com.lorvilin.zwt;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

public class MyApplication extends Application{
	private String TAG=MyApplication.class.getSimpleName();	
	
	/**
	 * Set in onCreate, so getInstance returns null if called before the application has been
	 * created.
	 */
	private static MyApplication sInstance;
	private FinalHttp fh;
	private FinalBitmap bitmap;
	@Override
	public void onCreate() {
		super.onCreate();
		sInstance=this;
		
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}
	
	public static synchronized MyApplication getInstance(){
		return sInstance;
	}

	
	public FinalHttp getFinalHttp(){
		if (fh==null) {
			fh=new FinalHttp();
		}
		return fh;
	}
	
	/**
	 * The context is used only on the first call. Later calls return the loader built then, which
	 * shows the default picture both while loading and when a load fails.
	 */
	public FinalBitmap getBitmap(Context context){
		if (bitmap==null) {
			bitmap=FinalBitmap.create(context);
			
			bitmap.configLoadingImage(R.drawable.defult_pic);
			bitmap.configLoadfailImage(R.drawable.defult_pic);
		}
		return bitmap;
	}	
	
}
