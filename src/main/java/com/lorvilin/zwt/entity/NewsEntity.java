/*
 * Holds one page of a news list: page counters as strings plus two NewsInfo lists, head and list,
 * which share the same item type.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Maps the whole response of news/tstx: {"totalPage","currentPage","nextPage","head":[NewsInfo],"list":[NewsInfo]}.
public class NewsEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Page counters are strings; parse them before comparing, for example to decide whether
	 * another page follows.
	 */
	private String totalPage;
	private String currentPage;
	private String nextPage;
	/**
	 * Both lists start empty rather than null, and their getters return the stored objects, so
	 * edits by a caller change this entity.
	 */
	private List<NewsInfo> head = new ArrayList<NewsInfo>();
	private List<NewsInfo> list = new ArrayList<NewsInfo>();
	public String getTotalPage()
	{
		return totalPage;
	}
	public void setTotalPage(String totalPage)
	{
		this.totalPage = totalPage;
	}
	public String getCurrentPage()
	{
		return currentPage;
	}
	public void setCurrentPage(String currentPage)
	{
		this.currentPage = currentPage;
	}
	public String getNextPage()
	{
		return nextPage;
	}
	public void setNextPage(String nextPage)
	{
		this.nextPage = nextPage;
	}
	public List<NewsInfo> getHead()
	{
		return head;
	}
	public void setHead(List<NewsInfo> head)
	{
		this.head = head;
	}
	public List<NewsInfo> getList()
	{
		return list;
	}
	public void setList(List<NewsInfo> list)
	{
		this.list = list;
	}
	@Override
	public String toString()
	{
		return "NewsEntity [totalPage=" + totalPage + ", currentPage=" + currentPage + ", nextPage=" + nextPage + ", head=" + head + ", list=" + list + "]";
	}
	
}
