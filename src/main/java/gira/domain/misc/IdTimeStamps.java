/*
 * Maps each id to its update time. Putting an id that is already present replaces its time but
 * keeps its position.
 */
package gira.domain.misc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * id 与更新时间（毫秒）的对照表，发往服务器以比较新旧
 */
public class IdTimeStamps {

	private Map<Long, Long> idTimeMillis = new LinkedHashMap<Long, Long>();

	public void putIdTimeMillis(long id, long millis) {
		idTimeMillis.put(id, millis);
	}
}
