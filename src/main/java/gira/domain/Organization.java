package gira.domain;

/**
 * 组织（id 1 公共，2 社区，其他为私有）
 */
@SuppressWarnings("serial")
public class Organization extends GiraObject {
}
