/*
 * Holds one reply's text, author name and creation time, all as strings.
 * EntityBuilder.buildComment fills it from server JSON, and the details screen builds one itself
 * for a reply it has just sent.
 */
package com.valvavia.model;

/**
 * 工单的一条回复
 */
public class Comment {

	private String content;

	private String author_name;

	/**
	 * Replies built locally use the yyyy-MM-dd HH:mm:ss form from Utils.getAllTimeSecond.
	 */
	private String created_at;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
