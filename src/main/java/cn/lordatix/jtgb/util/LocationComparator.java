/*
 * Sorts Location objects by one of six orderings chosen through static factories, which are the
 * only way to build an instance because the constructor is private. compare dispatches on the
 * stored type to one of the public compare methods. Most orderings put higher ranks or later
 * values first and fall back to ascending id, so equal keys still get a fixed order. Distance is
 * measured from the reference point given to the distance and default factories. When that point
 * or either location's coordinates are missing, distance ordering falls back to id.
 */
package cn.lordatix.jtgb.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import gira.domain.Location;
import gira.domain.pojo.EarthPoint;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LocationComparator implements Comparator<Location> {

	/**
	 * Type codes that select the branch in compare; each factory sets exactly one.
	 */
	private static final int COMPARATOR_DEFAULT = 0;
	private static final int COMPARATOR_NAME = 1;
	private static final int COMPARATOR_DISTANCE = 2;
	private static final int COMPARATOR_RATING = 3;
	private static final int COMPARATOR_RECOMMEND = 4;
	private static final int COMPARATOR_DISCOUNT = 5;
	
    private int type = COMPARATOR_DEFAULT;
    /**
     * Reference point in microdegrees. It is null unless passed to getComparatorOfDistance or
     * getComparatorOfDefault.
     */
    private GeoPoint geoPoint;
    
    private LocationComparator() {}
 
    @Override
    public int compare(Location lhs, Location rhs) {
    	
    	int result = 0;
    	// type always holds one of the six codes because only the factories set it, so every call
    	// reaches a case.
    	switch (type) {
    		case COMPARATOR_DEFAULT:
    			result = compareDefault(lhs, rhs);
    			break;
    		case COMPARATOR_NAME:
    			result = compareName(lhs, rhs);
    			break;
    		case COMPARATOR_DISTANCE:
    			result = compareDistance(lhs, rhs);
    			break;
    		case COMPARATOR_RATING:
    			result = compareRating(lhs, rhs);
    			break;
    		case COMPARATOR_RECOMMEND:
    			result = compareRecommend(lhs, rhs);
    			break;
    		case COMPARATOR_DISCOUNT:
    			result = compareDiscountTime(lhs, rhs);
    			break;
    	}
    	
    	return result;
    }
    
    /**
     * Orders by ascending distance in meters from geoPoint. distanceBetween writes the distance
     * into results[0], and the same array is reused for the second call after f1 has been read.
     */
    public int compareDistance(Location lhs, Location rhs) {
    	
        int result = 0;
    	if ((this.geoPoint != null) && 
    			(lhs.getPlace() != null) && (lhs.getPlace().getEarthPoint() != null) &&
    			(rhs.getPlace() != null) && (rhs.getPlace().getEarthPoint() != null)) {
    		
    		EarthPoint e1 = lhs.getPlace().getEarthPoint();
    		EarthPoint e2 = rhs.getPlace().getEarthPoint();
    		
    		float[] results = new float[1];
    		android.location.Location.distanceBetween(
    				e1.getLatitude(), e1.getLongitude(), this.geoPoint.getLatitudeE6() / 1E6, this.geoPoint.getLongitudeE6() / 1E6, results);
    		float f1 = results[0];
    		android.location.Location.distanceBetween(
    				e2.getLatitude(), e2.getLongitude(), this.geoPoint.getLatitudeE6() / 1E6, this.geoPoint.getLongitudeE6() / 1E6, results);
    		float f2 = results[0];
    		// Scaling by 1E6 keeps sub-meter gaps from truncating to 0: 100.5 m against 100.2 m
    		// gives about 300000, putting lhs after rhs. Gaps beyond about 2147 m exceed the int
    		// range, but Java's float-to-int cast clamps to Integer.MAX_VALUE or MIN_VALUE, so the
    		// sign still holds.
    		result = (int) ((f1 - f2) * 1E6F);
    	}
        // Equal distances, a missing reference point or missing coordinates fall back to ascending
        // id.
        if (result == 0) {
        	result = (int) (lhs.getId() - rhs.getId());
        }
        return result;
    }
    
    public int compareName(Location lhs, Location rhs) {
    	
    	// Orders names by collation rules for the China locale instead of raw char values. No id
    	// tie-break is applied, so equal names compare as 0.
    	Collator cmp = Collator.getInstance(Locale.CHINA);
    	return cmp.compare(lhs.getName(), rhs.getName());
    }
    
    public int compareRating(Location lhs, Location rhs) {
    	
        // The reversed subtraction puts the higher rank first: lhs 4 and rhs 5 gives 1, so lhs
        // sorts after rhs.
        int result = rhs.getDianpingRank() - lhs.getDianpingRank();
        if (result == 0) {
        	result = (int) (lhs.getId() - rhs.getId());
        }
        return result;
    }
    
    public int compareRecommend(Location lhs, Location rhs) {
    	
        // Same descending-rank scheme as compareRating, using the recommend rank.
        int result = rhs.getRecommendRank() - lhs.getRecommendRank();
        if (result == 0) {
        	result = (int) (lhs.getId() - rhs.getId());
        }
        return result;
    }
    
    public int compareDefault(Location lhs, Location rhs) {
    	
        // Sorts by recommend rank descending, then distance, then id. With a null geoPoint the
        // distance step contributes only its id fallback.
        int result = rhs.getRecommendRank() - lhs.getRecommendRank();
        if (result == 0) {
        	result = compareDistance(lhs, rhs);
        	if (result == 0) {
                result = (int) (lhs.getId() - rhs.getId());
            }
        }
        return result;
    }
    
    public int compareDiscountTime(Location lhs, Location rhs) {
    	
    	// Uses an explicit three-way test rather than subtraction, so only the sign matters; the
    	// later discount time sorts first.
    	int result = rhs.getDiscountTime() > lhs.getDiscountTime() ? 1 : (rhs.getDiscountTime() < lhs.getDiscountTime() ? -1 : 0);
    	if (result == 0) {
    		result = (int) (lhs.getId() - rhs.getId());
    	}
    	return result;
    }
    
    /**
     * geoPoint must be non-null for distance to count; null gives pure id order.
     */
    public static final LocationComparator getComparatorOfDistance(GeoPoint geoPoint) {
    	LocationComparator comparator = new LocationComparator();
    	comparator.type = COMPARATOR_DISTANCE;
    	comparator.geoPoint = geoPoint;
    	return comparator;
    }

    public static final LocationComparator getComparatorOfName() {
    	LocationComparator comparator = new LocationComparator();
    	comparator.type = COMPARATOR_NAME;
    	return comparator;
    }
    
    public static final LocationComparator getComparatorOfRating() {
    	LocationComparator comparator = new LocationComparator();
    	comparator.type = COMPARATOR_RATING;
    	return comparator;
    }
    
    public static final LocationComparator getComparatorOfRecommend() {
    	LocationComparator comparator = new LocationComparator();
    	comparator.type = COMPARATOR_RECOMMEND;
    	return comparator;
    }
    
    public static final LocationComparator getComparatorOfDiscount() {
    	LocationComparator comparator = new LocationComparator();
    	comparator.type = COMPARATOR_DISCOUNT;
    	return comparator;
    }
    
    /**
     * Also takes the reference point because the default ordering uses distance as its second key.
     */
    public static final LocationComparator getComparatorOfDefault(GeoPoint geoPoint) {
    	LocationComparator comparator = new LocationComparator();
    	comparator.type = COMPARATOR_DEFAULT;
    	comparator.geoPoint = geoPoint;
    	return comparator;
    }
}
