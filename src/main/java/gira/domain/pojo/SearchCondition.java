/*
 * Search parameters: a keyword, a paging start index and a page size, plus the advanced filters.
 * The filter fields have setters only, so nothing in this class reads them back.
 */
package gira.domain.pojo;

import java.io.Serializable;

/**
 * 搜索条件：关键字及分页（起始位置、条数）；高级搜索另有类别（_class）、行程天数与景点星级（0 为不限）
 */
@SuppressWarnings("serial")
public class SearchCondition implements Serializable {

	private String keyword;
	private int index;
	private int size;
	private String _class;
	private int days;
	private int grade;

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

	public void set_class(String _class) {
		this._class = _class;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
}
