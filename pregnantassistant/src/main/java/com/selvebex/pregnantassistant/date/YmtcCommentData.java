/*
 * Holds one comment of a forum post as a value object that is filled once through its
 * fifteen-argument constructor. Only the like count and the flag for whether the current user
 * liked the comment have setters, so every other field stays as it was constructed.
 */
package com.selvebex.pregnantassistant.date;

/**
 * 孕妈秘密的一条评论: one comment of a forum post, as get_comment returns it.
 */
public class YmtcCommentData {
	private int postId;
	private int commentId;
	private int uuid; // 评论者
	private String nickname;
	private String content;
	private String createTime;
	private String deleteTime;
	private boolean deleted;
	private boolean isMyself; // 自己的评论
	private int ratings; // 赞数
	private String commentedName; // 回复的评论者, "" 为不是回复
	private int commentedId;
	private boolean isMyselfRatinged; // 自己赞过
	private boolean isFired; // 热门
	private int commentedUid;

	/**
	 * Parameters are stored in the order the fields are declared, and many neighbours share a
	 * type, so a swapped pair still compiles without error. For example, postId, commentId and
	 * uuid are all int, and isMyselfRatinged and isFired are both boolean.
	 */
	public YmtcCommentData(int postId, int commentId, int uuid, String nickname, String content, String createTime,
			String deleteTime, boolean deleted, boolean isMyself, int ratings, String commentedName, int commentedId,
			boolean isMyselfRatinged, boolean isFired, int commentedUid) {
		this.postId = postId;
		this.commentId = commentId;
		this.uuid = uuid;
		this.nickname = nickname;
		this.content = content;
		this.createTime = createTime;
		this.deleteTime = deleteTime;
		this.deleted = deleted;
		this.isMyself = isMyself;
		this.ratings = ratings;
		this.commentedName = commentedName;
		this.commentedId = commentedId;
		this.isMyselfRatinged = isMyselfRatinged;
		this.isFired = isFired;
		this.commentedUid = commentedUid;
	}

	public int getPostId() {
		return postId;
	}

	public int getCommentId() {
		return commentId;
	}

	public int getUuid() {
		return uuid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCommentedName() {
		return commentedName;
	}

	public int getCommentedUid() {
		return commentedUid;
	}

	public boolean isMyself() {
		return isMyself;
	}

	public boolean isMyselfRatinged() {
		return isMyselfRatinged;
	}

	/**
	 * This setter does not change ratings, so a caller that toggles a like must update both values
	 * itself.
	 */
	public void setMyselfRatinged(boolean isMyselfRatinged) {
		this.isMyselfRatinged = isMyselfRatinged;
	}

	public int getRatings() {
		return ratings;
	}

	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

	public boolean isFired() {
		return isFired;
	}
}
