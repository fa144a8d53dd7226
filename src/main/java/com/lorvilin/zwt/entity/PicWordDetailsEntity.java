/*
 * Holds a picture story's reply as an error string and a PicDetailsHead, like NewsDetailsEntity
 * without the related news list.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// Maps the whole response of a picture story's url: {"error","head":PicDetailsHead}.
public class PicWordDetailsEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String error;
	/**
	 * head has no default and stays null when the reply omits it.
	 */
	private PicDetailsHead head;
	public String getError()
	{
		return error;
	}
	public void setError(String error)
	{
		this.error = error;
	}
	public PicDetailsHead getHead()
	{
		return head;
	}
	public void setHead(PicDetailsHead head)
	{
		this.head = head;
	}
	@Override
	public String toString()
	{
		return "PicWordDetailsEntity [error=" + error + ", head=" + head + "]";
	}
	
}
