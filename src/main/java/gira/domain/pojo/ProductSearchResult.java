/*
 * Carries the product-specific fields of one search hit on top of those inherited from
 * `SearchResult`. Each field is a plain property with no checks. Price and day count are strings,
 * so any text passes through unchanged, and the two flags start as false until set.
 */
package gira.domain.pojo;

public class ProductSearchResult extends SearchResult{
	private String price;//价格
	private String dayNum;//天数
	private String publisher;//发布（机构/个人）
	private String theNestestTravelPlan;//包含的最近的旅游路径
    private String category;//分类
    private String providerCategory;//供应商（专业）分类
    /**
     * Booking and reserving are two separate flags that are set on their own, so either one, both
     * or neither can be true.
     */
    private boolean canBeBooked;//可以预约
    private boolean canBeReserved;//可以预订
    /**
     * The departure region is plain text, not a `Region` object, so nothing links it to stored
     * regions.
     */
    private String departureRegion;//出发地区
    
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDayNum() {
		return dayNum;
	}
	public void setDayNum(String dayNum) {
		this.dayNum = dayNum;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getTheNestestTravelPlan() {
		return theNestestTravelPlan;
	}
	public void setTheNestestTravelPlan(String theNestestTravelPlan) {
		this.theNestestTravelPlan = theNestestTravelPlan;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getProviderCategory() {
		return providerCategory;
	}
	public void setProviderCategory(String providerCategory) {
		this.providerCategory = providerCategory;
	}
	public boolean isCanBeBooked() {
		return canBeBooked;
	}
	public void setCanBeBooked(boolean canBeBooked) {
		this.canBeBooked = canBeBooked;
	}
	public boolean isCanBeReserved() {
		return canBeReserved;
	}
	public void setCanBeReserved(boolean canBeReserved) {
		this.canBeReserved = canBeReserved;
	}
	public String getDepartureRegion() {
		return departureRegion;
	}
	public void setDepartureRegion(String departureRegion) {
		this.departureRegion = departureRegion;
	}
	
}
