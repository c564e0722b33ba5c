package gira.domain;

/**
 * 旅游地点评
 */
@SuppressWarnings("serial")
public class LocationComment extends GiraObject {
}
