/*
 * Holds an article's id, title, body and creation time, filled by EntityBuilder.buildPost.
 */
package com.valvavia.model;

/**
 * 帮助中心文章
 */
public class Post {

	private String id;

	private String title;

	private String content;

	/**
	 * Named create_at here, though it is filled from the same CREATED_AT key as Comment's
	 * created_at.
	 */
	private String create_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
}
