package gira.domain;

/**
 * 收藏项：_class 为被收藏对象的类名（Location 或 Journey），itemId 为其 id。<br/>
 * clientStatus 5 为待同步，1 为已同步。
 */
@SuppressWarnings("serial")
public class FavoriteItem extends GiraObject {

	private String _class;
	private long itemId;

	public String get_class() {
		return _class;
	}

	public void set_class(String _class) {
		this._class = _class;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
}
