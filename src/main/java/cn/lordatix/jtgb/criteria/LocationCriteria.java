/*
 * Holds the filters for a location search in public, serializable fields; the price and region
 * fields start at -1, the two flags at false, and tags as an empty map.
 */
package cn.lordatix.jtgb.criteria;

import java.io.Serializable;
import java.util.HashMap;

/**@功能:位置查询的准则类
 */
public class LocationCriteria implements Serializable {
    public String keyword;          //keyword
    public int[] types;             //location types
    public HashMap<String,String> tags = new HashMap<String,String>();
    public double minPrice = -1.0;
    public double maxPrice = -1.0;
    public int regionId = -1;         //region id
    public boolean promotion = false;
    public boolean onlyRecommended = false;
}
