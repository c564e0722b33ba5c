package gira.domain;

/**
 * 投诉
 */
@SuppressWarnings("serial")
public class Complaint extends GiraObject {
}
