package gira.domain;

/**
 * 用户位置
 */
@SuppressWarnings("serial")
public class Position extends GiraObject {
}
