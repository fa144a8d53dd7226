/*
 * Holds one page of comments together with its page counters; CommentListAdapter shows the
 * nickname, time and content of each CommentInfo in the list.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Maps the whole response of comment: {"totalPage","currentPage","nextPage","list":[CommentInfo]}.
public class CommentEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The page counters stay strings as received and must be parsed before any numeric comparison.
	 */
	private String totalPage;
	private String currentPage;
	private String nextPage;
	/**
	 * Starts as an empty list, so getList is never null unless setList(null) was called; getList
	 * hands out this same list object.
	 */
	private List<CommentInfo> list = new ArrayList<CommentInfo>();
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
	public List<CommentInfo> getList()
	{
		return list;
	}
	public void setList(List<CommentInfo> list)
	{
		this.list = list;
	}
	@Override
	public String toString()
	{
		return "CommentEntity [totalPage=" + totalPage + ", currentPage=" + currentPage + ", nextPage=" + nextPage + ", list=" + list + "]";
	}
	
}
