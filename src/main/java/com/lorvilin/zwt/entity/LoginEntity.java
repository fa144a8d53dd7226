/*
 * Holds the fields of a login reply as plain strings; each stays null when the reply lacks it, so
 * callers must check before use.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// Maps the whole response of login: {"code","key","nickname","smsContent","spcode","desc"}.
public class LoginEntity implements Serializable
{
	/**
	 * serialVersionUID is fixed at 1, so serialized copies still load after fields are added or
	 * removed, with missing fields coming back null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a string, so a result check compares text, not numbers.
	 */
	private String code;
	private String key;
	private String nickname;
	private String smsContent;
	private String spcode;
	private String desc;
	public String getCode()
	{
		return code;
	}
	public void setCode(String code)
	{
		this.code = code;
	}
	public String getKey()
	{
		return key;
	}
	public void setKey(String key)
	{
		this.key = key;
	}
	public String getNickname()
	{
		return nickname;
	}
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	public String getSmsContent()
	{
		return smsContent;
	}
	public void setSmsContent(String smsContent)
	{
		this.smsContent = smsContent;
	}
	public String getSpcode()
	{
		return spcode;
	}
	public void setSpcode(String spcode)
	{
		this.spcode = spcode;
	}
	public String getDesc()
	{
		return desc;
	}
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	@Override
	public String toString()
	{
		return "LoginEntity [code=" + code + ", key=" + key + ", nickname=" + nickname + ", smsContent=" + smsContent + ", spcode=" + spcode + ", desc=" + desc + "]";
	}
	
}
