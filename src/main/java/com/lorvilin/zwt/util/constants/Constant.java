package com.lorvilin.zwt.util.constants;

import android.os.Environment;

public class Constant {

	/**
	 * Every URL below is built from HTTPURL once, at class initialization. Reassigning HTTPURL
	 * later does not change them. The system property zwt.httpurl, set before that, replaces it.
	 */
	public static String HTTPURL = System.getProperty("zwt.httpurl", "https://203.0.113.10:8888/client/");

	public static String NEWURL = HTTPURL + "news"; // 新闻
	public static String TSTXURL = HTTPURL + "tstx"; // 图说土右
	public static String LOGIN = HTTPURL + "login";// 登陆
	public static String COMMENTLIST = HTTPURL + "comment";
	public static String SUBCMNT = HTTPURL + "subcmnt"; // 评论

	public static String UPDATA = HTTPURL + "version"; // 版本更新
	public static String LOADING_PIC = HTTPURL + "loading";
	public static String PERIODICALSEND = HTTPURL + "periodicalSend"; // 期刊

	/**
	 * Concatenating with "" turns the File into its path string, which is read once at class load.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "";
}
