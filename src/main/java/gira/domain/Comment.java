package gira.domain;

/**
 * 评论
 */
@SuppressWarnings("serial")
public class Comment extends GiraObject {
}
