/*
 * Holds a result code and a file path, both plain strings, each null until set.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// Maps the whole response of loading: {"code","filePath"}.
public class LoadingPicEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * toString prints both fields, and an unset one appears as "null".
	 */
	private String code;
	private String filePath;
	public String getCode()
	{
		return code;
	}
	public void setCode(String code)
	{
		this.code = code;
	}
	public String getFilePath()
	{
		return filePath;
	}
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	@Override
	public String toString()
	{
		return "LoadingPicEntity [code=" + code + ", filePath=" + filePath + "]";
	}
	
}
