/*
 * Holds a news item's detail reply: an error string, a head with title, time, content and
 * pictures, and a list of further news items.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Maps the whole response of a news item's url: {"error","head":PicDetailsHead,"news":[NewsInfo] (related news)}.
public class NewsDetailsEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String error;
	/**
	 * head has no default, so it stays null when the reply has none; check it before reading its
	 * pictures.
	 */
	private PicDetailsHead head;
	private List<NewsInfo> news = new ArrayList<NewsInfo>();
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
	public List<NewsInfo> getNews()
	{
		return news;
	}
	public void setNews(List<NewsInfo> news)
	{
		this.news = news;
	}
	@Override
	public String toString()
	{
		return "NewsDetailsEntity [error=" + error + ", head=" + head + ", news=" + news + "]";
	}
	
}
