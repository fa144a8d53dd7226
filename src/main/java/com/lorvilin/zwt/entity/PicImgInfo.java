/*
 * Holds a single picture address string, null until set, and prints it from toString.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// One picture of the "img" array of a detail head: {"imgurl"}.
public class PicImgInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * A PicDetailsHead keeps a list of these.
	 */
	private String imgurl;
	public String getImgurl()
	{
		return imgurl;
	}
	public void setImgurl(String imgurl)
	{
		this.imgurl = imgurl;
	}
	@Override
	public String toString()
	{
		return "PicImgInfo [imgurl=" + imgurl + "]";
	}
	
}
