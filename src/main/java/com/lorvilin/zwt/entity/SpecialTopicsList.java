/*
 * Serializable group inside a special-topics result, pairing one SpecialTopicsListInfoHead with
 * the NewsInfo items listed under it; both start as empty non-null objects that the setters
 * replace by reference.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecialTopicsList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private SpecialTopicsListInfoHead head = new SpecialTopicsListInfoHead();
	private List<NewsInfo> newslist = new ArrayList<NewsInfo>();
	public SpecialTopicsListInfoHead getHead()
	{
		return head;
	}
	public void setHead(SpecialTopicsListInfoHead head)
	{
		this.head = head;
	}
	public List<NewsInfo> getNewslist()
	{
		return newslist;
	}
	public void setNewslist(List<NewsInfo> newslist)
	{
		this.newslist = newslist;
	}
	@Override
	public String toString()
	{
		return "SpecialTopicsList [head=" + head + ", newslist=" + newslist + "]";
	}
	
}
