/*
 * Holds the head of a detail reply, namely title, update time, video path, text content and a
 * picture list, and is shared by NewsDetailsEntity and PicWordDetailsEntity.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// The "head" object of a news or picture story detail: {"tilte","updateTime","videoPath","content","img":[PicImgInfo]}.
public class PicDetailsHead implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String tilte;
	private String updateTime;
	/**
	 * videoPath stays null when the reply has no video.
	 */
	private String videoPath;
	private String content;
	/**
	 * Starts as an empty list, so a head without pictures loops zero times instead of failing.
	 */
	private List<PicImgInfo> img = new ArrayList<PicImgInfo>();
	public String getTilte()
	{
		return tilte;
	}
	public void setTilte(String tilte)
	{
		this.tilte = tilte;
	}
	public String getUpdateTime()
	{
		return updateTime;
	}
	public void setUpdateTime(String updateTime)
	{
		this.updateTime = updateTime;
	}
	public String getVideoPath()
	{
		return videoPath;
	}
	public void setVideoPath(String videoPath)
	{
		this.videoPath = videoPath;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public List<PicImgInfo> getImg()
	{
		return img;
	}
	public void setImg(List<PicImgInfo> img)
	{
		this.img = img;
	}
	@Override
	public String toString()
	{
		return "PicDetailsHead [tilte=" + tilte + ", updateTime=" + updateTime + ", videoPath=" + videoPath + ", content=" + content + ", img=" + img + "]";
	}
	
}
