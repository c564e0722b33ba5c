/*
 * Base entity for the common id, uuid, name, status, type and props fields, plus client-only
 * fields such as clientStatus and download progress that carry no @Expose mark. Props is one text
 * of KEY:=VALUE lines. getPropMap parses it afresh on every call, and getProp and setProp both go
 * through that parse, so the text is the only stored form.
 */
package gira.domain;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有实体的基类：id、uuid、名称、属性(props)等通用信息。<br/>
 * props 文本每行一项，格式为 KEY:=VALUE。
 */
@SuppressWarnings("serial")
public class GiraObject implements Serializable {

	/** 属性键与值之间的分隔符 */
	public static final String PROP_SEPARATOR = ":=";
	/** 属性项之间的分隔符 */
	public static final String PROPS_DELIMITER = "\n";

	@Expose
	protected long id;
	@Expose
	protected String uuid;
	@Expose
	protected String name;
	@Expose
	protected String props;
	@Expose
	protected String comments;
	@Expose
	protected String tag;// 以空格分隔的标签
	@Expose
	protected int status;
	@Expose
	protected int type;
	@Expose
	protected long updateTimeMillis;

	// 以下为客户端状态，不发往服务器
	protected int clientStatus;// 1 待下载, 2 下载失败, 3 下载中, 4 已下载
	protected int downloadProgress;
	protected String icon1;
	protected String icon2;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	/**
	 * 取属性值，没有该键时返回 null。
	 */
	public String getProp(String key) {
		return getPropMap().get(key);
	}

	/**
	 * 设置属性值并重写 props 文本；值为 null 时删除该键。
	 */
	public void setProp(String key, String value) {
		// setProp rebuilds the whole text from the parsed map. Lines without a separator or with
		// an empty key are dropped, CRLF becomes LF, and an existing key keeps its position while
		// a new key goes last. For example, props "a:=1\nb:=2" with setProp("a", null) becomes
		// "b:=2".
		Map<String, String> map = getPropMap();
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append(PROPS_DELIMITER);
			}
			sb.append(entry.getKey()).append(PROP_SEPARATOR).append(entry.getValue());
		}
		props = sb.toString();
	}

	/**
	 * 把 props 文本解析为有序的键值表，从不返回 null。
	 */
	public Map<String, String> getPropMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (props != null) {
			for (String line : props.split("\r?\n")) {
				int i = line.indexOf(PROP_SEPARATOR);
				// The check i > 0 requires a non-empty key. The value is everything after the
				// first :=, so a value may itself contain :=: "k:=x:=y" gives key "k" and value
				// "x:=y".
				if (i > 0) {
					map.put(line.substring(0, i), line.substring(i + PROP_SEPARATOR.length()));
				}
			}
		}
		return map;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(int clientStatus) {
		this.clientStatus = clientStatus;
	}

	public long getUpdateTimeMillis() {
		return updateTimeMillis;
	}

	public void setUpdateTimeMillis(long updateTimeMillis) {
		this.updateTimeMillis = updateTimeMillis;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}
}
