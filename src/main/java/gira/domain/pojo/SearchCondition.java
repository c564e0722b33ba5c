package gira.domain.pojo;

import java.io.Serializable;

/**
 * 搜索条件：关键字及分页（起始位置、条数）
 */
@SuppressWarnings("serial")
public class SearchCondition implements Serializable {

	private String keyword;
	private int index;
	private int size;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
