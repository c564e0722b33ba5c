package cn.lordatix.jtgb.fm927.domain.net;

import java.util.List;
import java.util.Map;

/**
 * One on-demand programme as parsed by Gson: name, begin, end, icon and the items, each a map
 * with a "title".
 */
public class OnDemandUsers {
	private String name;
	private String begin;
	private String end;
	private String icon;
	private List<Map<String, String>> items;

	public String getName() {
		return name;
	}

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}

	public String getIcon() {
		return icon;
	}

	public List<Map<String, String>> getItems() {
		return items;
	}
}
