/*
 * Holds the image and description strings that head a special topic, both null until set.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// The "head" object of a special topic response: {"img","desc"}.
public class SpecialTopicsHead implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * img here is a single string, unlike the picture list in PicDetailsHead.
	 */
	private String img;
	private String desc;
	public String getImg()
	{
		return img;
	}
	public void setImg(String img)
	{
		this.img = img;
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
		return "SpecialTopicsHead [img=" + img + ", desc=" + desc + "]";
	}
	
}
