/*
 * Converts JSON response strings into entity objects with Gson, one method per entity class. Each
 * method returns its entity as Object, which the caller casts back. Each method logs the raw JSON,
 * builds a new Gson and parses the string. If parsing throws, the exception is swallowed and null
 * is returned, so callers must check the result for null rather than catch exceptions. No method
 * reads its Context parameter. The single instance is created lazily through getInstance.
 */
package com.lorvilin.zwt.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvilin.zwt.entity.CommentEntity;
import com.lorvilin.zwt.entity.LoadingPicEntity;
import com.lorvilin.zwt.entity.LoginEntity;
import com.lorvilin.zwt.entity.NewsDetailsEntity;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.PicWordDetailsEntity;
import com.lorvilin.zwt.entity.SpecialTopicsEntity;
import com.lorvilin.zwt.util.LogUtil;

public class JsonController {
	public static final String TAG = JsonController.class.getName();
	private static JsonController _instance = null;

	private JsonController() {
	}

	public static JsonController getInstance() {
		// The instance is created on the first call and reused after that.
		if (_instance == null) {
			_instance = new JsonController();
		}
		return _instance;
	}

	/**
	 * Returns null for malformed JSON, and also for a null or empty string, since Gson yields null
	 * for empty input.
	 */
	public Object getNews(Context context, String json) {
		NewsEntity object = null;
		try {
			LogUtil.i(TAG, "----NewsList------->" + json);

			Gson gson = new GsonBuilder().create();

			object = gson.fromJson(json, NewsEntity.class);
		} catch (Exception e) {
		}
		// Stays null if fromJson threw, because the catch block does nothing.
		return object;
	}
	
	/**
	 * Same parse pattern as getNews, producing a NewsDetailsEntity.
	 */
	public Object getNewsDetails(Context context, String json) {
		NewsDetailsEntity object = null;
		try {
			LogUtil.i(TAG, "----NewsDetails------->" + json);

			Gson gson = new GsonBuilder().create();

			object = gson.fromJson(json, NewsDetailsEntity.class);
		} catch (Exception e) {
		}
		return object;
	}
	
	/**
	 * Same parse pattern, producing a SpecialTopicsEntity.
	 */
	public Object getSpecialTopicsDetails(Context context, String json) {
		SpecialTopicsEntity object = null;
		try {
			LogUtil.i(TAG, "----SpecialTopicsDetails------->" + json);

			Gson gson = new GsonBuilder().create();

			object = gson.fromJson(json, SpecialTopicsEntity.class);
		} catch (Exception e) {
		}
		return object;
	}
	
	/**
	 * Same parse pattern, producing a PicWordDetailsEntity.
	 */
	public Object getPicWordDetails(Context context, String json) {
		PicWordDetailsEntity object = null;
		try {
			LogUtil.i(TAG, "----SpecialTopicsDetails------->" + json);

			Gson gson = new GsonBuilder().create();

			object = gson.fromJson(json, PicWordDetailsEntity.class);
		} catch (Exception e) {
		}
		return object;
	}

	/**
	 * Same parse pattern, producing a LoginEntity.
	 */
	public Object getLogin(Context context, String json) {
		LoginEntity object = null;
		try {
			LogUtil.i(TAG, "----SpecialTopicsDetails------->" + json);

			Gson gson = new GsonBuilder().create();

			object = gson.fromJson(json, LoginEntity.class);
		} catch (Exception e) {
		}
		return object;
	}
	
	/**
	 * Same parse pattern, producing a CommentEntity.
	 */
	public Object getComment(Context context, String json) {
		CommentEntity object = null;
		try {
			LogUtil.i(TAG, "----SpecialTopicsDetails------->" + json);

			Gson gson = new GsonBuilder().create();

			object = gson.fromJson(json, CommentEntity.class);
		} catch (Exception e) {
		}
		return object;
	}
	
	/**
	 * Same parse pattern, producing a LoadingPicEntity.
	 */
	public Object getLoadingPic(Context context, String json) {
		LoadingPicEntity object = null;
		try {
			LogUtil.i(TAG, "----SpecialTopicsDetails------->" + json);

			Gson gson = new GsonBuilder().create();

			object = gson.fromJson(json, LoadingPicEntity.class);
		} catch (Exception e) {
		}
		return object;
	}

	
}
