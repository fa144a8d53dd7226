/*
 * Holds only the collection name of one section inside a special topic's list, as a string that
 * stays null until set.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// The "head" object of one section in a special topic's "list": {"collectionName"}.
public class SpecialTopicsListInfoHead implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String collectionName;
	public String getCollectionName()
	{
		return collectionName;
	}
	public void setCollectionName(String collectionName)
	{
		this.collectionName = collectionName;
	}
	@Override
	public String toString()
	{
		return "SpecialTopicsListInfoHead [collectionName=" + collectionName + "]";
	}
	
}
