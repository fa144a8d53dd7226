/*
 * Holds the three text fields of one comment, which CommentListAdapter places into the name, time
 * and content views of a row.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

// One comment of the "list" array of comment: {"nickname","time","content"}.
public class CommentInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String nickname;
	/**
	 * The adapter shows this text as stored; nothing here parses it as a date.
	 */
	private String time;
	private String content;
	public String getNickname()
	{
		return nickname;
	}
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	@Override
	public String toString()
	{
		return "CommentInfo [nickname=" + nickname + ", time=" + time + ", content=" + content + "]";
	}
	
}
