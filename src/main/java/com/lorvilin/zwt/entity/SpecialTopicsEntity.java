/*
 * Serializable holder for a special-topics result: an error string, one SpecialTopicsHead and a
 * list of SpecialTopicsList groups, each read and replaced through a plain getter and setter.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecialTopicsEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String error;
	/**
	 * Head and list start as non-null empty objects, so a fresh instance can be read without null
	 * checks; the setters store whatever they receive, null included.
	 */
	private SpecialTopicsHead head = new SpecialTopicsHead();
	private List<SpecialTopicsList> list = new ArrayList<SpecialTopicsList>();
	public String getError()
	{
		return error;
	}
	public void setError(String error)
	{
		this.error = error;
	}
	public SpecialTopicsHead getHead()
	{
		return head;
	}
	public void setHead(SpecialTopicsHead head)
	{
		this.head = head;
	}
	public List<SpecialTopicsList> getList()
	{
		return list;
	}
	public void setList(List<SpecialTopicsList> list)
	{
		this.list = list;
	}
	@Override
	public String toString()
	{
		return "SpecialTopicsEntity [error=" + error + ", head=" + head + ", list=" + list + "]";
	}
	
}
