/*
 * One hit from a search: its id, a class name telling whether that id is a Location or a Journey,
 * its name and an HTML fragment. It stands alone rather than extending GiraObject, and
 * RecommendResult extends it.
 */
package gira.domain.pojo;

import java.io.Serializable;

/**
 * 搜索结果：_class 为结果的类名（gira.domain.Location 或 gira.domain.Journey），fragment 为 HTML 摘要
 */
@SuppressWarnings("serial")
public class SearchResult implements Serializable {

	private long id;
	private String _class;
	private String name;
	private String fragment;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String get_class() {
		return _class;
	}

	public void set_class(String _class) {
		this._class = _class;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}
}
