package gira.domain;

/**
 * 游客
 */
@SuppressWarnings("serial")
public class Tourist extends User {
}
