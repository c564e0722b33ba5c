/*
 * Base for typed response payloads. Each subclass turns the untyped content value from
 * WebServiceResult into its own fields.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public abstract class WebResultContent<T> {
	public abstract void parseFromWebContent(T content);
}
