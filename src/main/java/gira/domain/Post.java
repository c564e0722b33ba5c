package gira.domain;

/**
 * 帖子
 */
@SuppressWarnings("serial")
public class Post extends GiraObject {
}
