package gira.domain;

/**
 * 用户，状态 2 为活动，-2 为休眠
 */
@SuppressWarnings("serial")
public class User extends GiraObject {
}
