/*
 * Builds model objects from fastjson objects, one static method per type. Each creates a new
 * instance and copies fields with getString, which returns null for a missing key. An absent field
 * therefore leaves null instead of failing, and a numeric value arrives as its text.
 */
package com.valvavia.modelservice;

import com.alibaba.fastjson.JSONObject;
import com.valvavia.model.Attachment;
import com.valvavia.model.Category;
import com.valvavia.model.Comment;
import com.valvavia.model.Fields;
import com.valvavia.model.Forum;
import com.valvavia.model.Post;
import com.valvavia.model.Request;
import com.valvavia.model.User;

/**
 * 由服务器返回的 JSON 构建实体。Ids may be numbers or strings in the JSON; they are kept as
 * String.
 */
public class EntityBuilder {

	/**
	 * Used on the login reply; the name is later shown as the author of locally added replies.
	 */
	public static User buildUser(JSONObject object) {
		User user = new User();
		user.setName(object.getString(Fields.NAME_TAG));
		user.setJwtToken(object.getString(Fields.JWTTOKEN));
		return user;
	}

	public static Request buildRequest(JSONObject object) {
		Request request = new Request();
		request.setId(object.getString(Fields.ID_TAG));
		request.setTitle(object.getString(Fields.TITLE_TAG));
		return request;
	}

	/**
	 * Called for each element of a "comments" array, both on the details screen's first load and
	 * in its handler.
	 */
	public static Comment buildComment(JSONObject object) {
		Comment comment = new Comment();
		comment.setContent(object.getString(Fields.CONTENT));
		comment.setAuthor_name(object.getString(Fields.AUTHOR_NAME));
		comment.setCreated_at(object.getString(Fields.CREATED_AT));
		return comment;
	}

	public static Category buildCategory(JSONObject object) {
		Category category = new Category();
		category.setId(object.getString(Fields.ID_TAG));
		category.setTitle(object.getString(Fields.TITLE_TAG));
		return category;
	}

	public static Forum buildForum(JSONObject object) {
		Forum forum = new Forum();
		forum.setId(object.getString(Fields.ID_TAG));
		forum.setTitle(object.getString(Fields.TITLE_TAG));
		return forum;
	}

	/**
	 * Shares the ID, TITLE, CONTENT and CREATED_AT keys with the other builders, so one reply
	 * format serves all of them.
	 */
	public static Post buildPost(JSONObject object) {
		Post post = new Post();
		post.setId(object.getString(Fields.ID_TAG));
		post.setTitle(object.getString(Fields.TITLE_TAG));
		post.setContent(object.getString(Fields.CONTENT));
		post.setCreate_at(object.getString(Fields.CREATED_AT));
		return post;
	}

	/**
	 * Keeps only the token, which the details screen later sends under "uploads".
	 */
	public static Attachment buildAttachment(JSONObject object) {
		Attachment attachment = new Attachment();
		attachment.setToken(object.getString(Fields.TOKEN));
		return attachment;
	}
}
