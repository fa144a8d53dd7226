/*
 * Holds one news item as thirteen string fields covering image, type, time, title, link,
 * description, ids, counts and tag. MyFragmentPagerAdapter reads newsType to choose between the
 * special topic page and the news detail page, and passes the whole item to the chosen page.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// One news item of the "head" and "list" arrays (also "news" and "newslist"): keys img, newsType, time, title, url, desc, newsid, imgNum, areaCode, newid, commentSum, imgType, tagName.
public class NewsInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String img;
	/**
	 * Only the exact string "4" selects the special topic page in MyFragmentPagerAdapter; any
	 * other value, null included, gets the news detail page.
	 */
	private String newsType;
	private String time;
	private String title;
	private String url;
	private String desc;
	/**
	 * newsid and newid are two separate fields with their own getters and setters; keep them apart
	 * when filling an item.
	 */
	private String newsid;
	/**
	 * imgNum and commentSum are counts kept as strings, so arithmetic needs parsing first and must
	 * handle a null or empty value.
	 */
	private String imgNum;
	private String areaCode;
	private String newid;
	private String commentSum;
	private String imgType;
	private String tagName;
	public String getImg()
	{
		return img;
	}
	public void setImg(String img)
	{
		this.img = img;
	}
	public String getNewsType()
	{
		return newsType;
	}
	public void setNewsType(String newsType)
	{
		this.newsType = newsType;
	}
	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public String getDesc()
	{
		return desc;
	}
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	public String getNewsid()
	{
		return newsid;
	}
	public void setNewsid(String newsid)
	{
		this.newsid = newsid;
	}
	public String getImgNum()
	{
		return imgNum;
	}
	public void setImgNum(String imgNum)
	{
		this.imgNum = imgNum;
	}
	public String getAreaCode()
	{
		return areaCode;
	}
	public void setAreaCode(String areaCode)
	{
		this.areaCode = areaCode;
	}
	public String getNewid()
	{
		return newid;
	}
	public void setNewid(String newid)
	{
		this.newid = newid;
	}
	public String getCommentSum()
	{
		return commentSum;
	}
	public void setCommentSum(String commentSum)
	{
		this.commentSum = commentSum;
	}
	public String getImgType()
	{
		return imgType;
	}
	public void setImgType(String imgType)
	{
		this.imgType = imgType;
	}
	public String getTagName()
	{
		return tagName;
	}
	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}
	@Override
	public String toString()
	{
		// A field added to the class must also be added here to appear in logged output.
		return "NewsInfo [img=" + img + ", newsType=" + newsType + ", time=" + time + ", title=" + title + ", url=" + url + ", desc=" + desc + ", newsid=" + newsid + ", imgNum=" + imgNum + ", areaCode=" + areaCode + ", newid=" + newid + ", commentSum=" + commentSum + ", imgType=" + imgType + ", tagName=" + tagName + "]";
	}
	
}
