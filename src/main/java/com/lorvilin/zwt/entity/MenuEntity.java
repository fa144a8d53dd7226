/*
 * Holds one menu column: a numeric id and position index together with a topic name and an
 * abbreviation.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// One column row of the menu table (id, index, topicName, abbreviation); not read from JSON.
public class MenuEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * id and index are ints, so an entity that was never filled in reports 0 for both rather than
	 * null.
	 */
	private int id;
	private int index;
	/**
	 * topicName and abbreviation stay null until set, and toString prints them as "null".
	 */
	private String topicName;
	private String abbreviation;
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public int getIndex()
	{
		return index;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}
	public String getTopicName()
	{
		return topicName;
	}
	public void setTopicName(String topicName)
	{
		this.topicName = topicName;
	}
	public String getAbbreviation()
	{
		return abbreviation;
	}
	public void setAbbreviation(String abbreviation)
	{
		this.abbreviation = abbreviation;
	}
	@Override
	public String toString()
	{
		return "MenuEntity [id=" + id + ", index=" + index + ", topicName=" + topicName + ", abbreviation=" + abbreviation + "]";
	}
	
}
