/*
 * A tourist location that carries media, guide info, a place, a map and commercial details, and is
 * serialized three ways: Simple XML reads and writes the optional elements, Gson sees the @Expose
 * fields, and Struts2 JSON skips the getters marked serialize=false. Many attributes, such as
 * duration, fee, opening time, phone, visit counts, image ids and slide images, are kept as
 * strings in the inherited property store through getProp/setProp, and their getters parse them
 * back with a default when absent. Setting the cover or rectangular image also copies its id and
 * URL into those properties and the icon fields. Several getters return display labels in Chinese
 * derived from state, and equality and hashing depend only on the id.
 */
package gira.domain;

import com.google.gson.annotations.Expose;

import gira.domain.map.Map;
import gira.domain.place.Place;
import gira.domain.place.Region;

import java.util.HashSet;
import java.util.Set;

import org.apache.struts2.json.annotations.JSON;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 旅游地<br/>
 * 可以含有图文、音、视频等多种类型的数据信息。
 */
@Root
@SuppressWarnings("serial")
public class Location extends GiraObject
{
   @Expose @Element(required = false)
   private MediaFile rectangularImage;
   
   @Expose @Element(required = false)
   private MediaFile image;

   /**
    * Inline list: each MediaFile element appears directly under the location element, with no
    * wrapping element around the set.
    */
   @Expose @ElementList(inline=true, required = false, type=MediaFile.class)
   private Set<MediaFile> mediaFiles = new HashSet<MediaFile>();

   private Set<Tourist> haveGoneTourist=new HashSet<Tourist>();
   private Set<Tourist> wantToGoTourist=new HashSet<Tourist>();
   @Expose @Element(required = false)
   private GuideInfo guideInfo;
   
   private Set<LocationComment> locationComment = new HashSet<LocationComment>(); // 该旅游地的所有点评
   private Set<Post> posts = new HashSet<Post>();
   @Expose @Element(required = false)
   private Place place;
   @Expose @Element(required = false)
   private Map map;

   private Region region;//地区
   private String address;
   
   private String tourDescription;
   private int grade;//评分
   
   private long downloadTimeStamp;//下载时间戳
   
   private Organization organization;//所属组织（公共、社区或私有）
   
   private String addr;// 商家地址
   private double price;// 商家价格
   private int dianpingRank;// 大众点评排名
   
   private User creator;
   private int recommendRank;// 推荐排名

   /** 折扣信息 */
   private String discountName;
   private String discountDesc;
   private long discountTime;

   private String discountHtml;// 点开后链接到的页面的URL
   private long discountStartTime;// 折扣开始时间，毫秒格式的timestamp
   private long discountEndTime;// 折扣结束时间，毫秒格式的timestamp
   
   /**
    * Two locations are equal when their ids match, regardless of every other field, which keeps
    * equals consistent with hashCode below.
    */
   public boolean equals(Object obj)
   {
      if(obj==null||!(obj instanceof Location))
      {
         return false;
      }
      return this.getId()==((Location)obj).getId();
   }
   
   @JSON(serialize=false)
   public Set<LocationComment> getLocationComment()
   {
      return locationComment;
   }

   public void setLocationComment(Set<LocationComment> locationComment)
   {
      this.locationComment = locationComment;
   }
   
   @JSON(serialize=false)
   public Set<Tourist> getHaveGoneTourist()
   {
      return haveGoneTourist;
   }

   public void setHaveGoneTourist(Set<Tourist> havegoneTourist)
   {
      this.haveGoneTourist = havegoneTourist;
   }

   @JSON(serialize=false)
   public Set<Tourist> getWantToGoTourist()
   {
      return wantToGoTourist;
   }

   public void setWantToGoTourist(Set<Tourist> wanttogoTourist)
   {
      this.wantToGoTourist = wanttogoTourist;
   }


   public String getAddress()
   {
      return address;
   }

   public void setAddress(String address)
   {
      this.address = address;
   }

   @JSON(serialize=false)
   public Map getMap()
   {
      return map;
   }

   public void setMap(Map map)
   {
      this.map = map;
   }

   
   public Place getPlace()
   {
      return place;
   }

   public void setPlace(Place place)
   {
      this.place = place;
   }

   @JSON(serialize=false)
   public Organization getOrganization()
   {
      return organization;
   }

   public void setOrganization(Organization organization)
   {
      this.organization = organization;
   }
   
   /**
    * Maps organization id 1 to "公共" and 2 to "社区"; any other id yields "私有".
    */
   public String getOwnerInfo()
   {
      return getOrganization().getId() == 1 ? "公共" : (getOrganization().getId() == 2 ? "社区" : "私有");
   }
   
   public Integer getAudNum()
   {
      return getMediaNum("audio");
   }
   
   public Integer getImgNum()
   {
      return getMediaNum("image");
   }
   
   public Integer getVidNum()
   {
      return getMediaNum("video");
   }
   
   /**
    * Counts media files whose MIME type contains the given text as a substring, so "image/jpeg"
    * and "image/png" both count toward "image"; an empty set gives 0.
    */
   private Integer getMediaNum(String MimeType)
   {
      int i = 0;
      for(MediaFile mf : getMediaFiles())
      {
         if(mf.getMimeType().contains(MimeType))
            i++;
      }
      return i;
   }
   
   /**
    * Only the presence of the ZIP property matters: any non-null value, even an empty one, reports
    * "已压缩".
    */
   public String getZip()
   {
      return getProp("ZIP") == null ? "未压缩" : "已压缩";
   }

   public Region getRegion()
   {
      return region;
   }

   public void setRegion(Region region)
   {
      this.region = region;
   }
   
   @JSON(serialize=false)
   public Set<Post> getPosts()
   {
      return posts;
   }

   public void setPosts(Set<Post> posts)
   {
      this.posts = posts;
   }

   @JSON(serialize=false)
   public Set<MediaFile> getMediaFiles()
   {
      return mediaFiles;
   }

   public void setMediaFiles(Set<MediaFile> mediaFiles)
   {
      this.mediaFiles = mediaFiles;
   }
   
   /**
    * Reports only whether a cover image object is set, not whether it has a URL.
    */
   public String getPictureNum()
   {
      return getImage() == null ? "无封面" : "有封面";
   }

   public String getTourDescription()
   {
      // 优先从place里取，没有place时用tourDescription
      return place == null ? tourDescription : place.getDescription();
   }

   public void setTourDescription(String tourDescription)
   {
      this.tourDescription = tourDescription;
   }

   @JSON(serialize=false)
   public GuideInfo getGuideInfo()
   {
      return guideInfo;
   }

   public String getGuideScript()
   {
      return getGuideInfo() == null ? "无" : "有";
   }

   public void setGuideInfo(GuideInfo guideScript)
   {
      this.guideInfo = guideScript;
   }

   @JSON(serialize=false)
   public MediaFile getImage()
   {
      return image;
   }
   
   /**
    * Besides storing the cover, a non-null image with a URL has its id written to the "imageId"
    * property and its URL to icon1. Passing null, or an image without a URL, clears the field but
    * leaves the earlier imageId and icon1 as they were.
    */
   public void setImage(MediaFile image)
   {
      this.image=image;
      
      if(image!=null&&image.getURL()!= null)
      { 
         this.setImageId(image.getId()); 
         this.setIcon1(image.getURL()); 
      }
   }

   /**
    * Stored as given, as a string property; setProp exceptions are printed and swallowed.
    */
   public void setWantToGoNum(String wantToGoNum)
   {
      try
      {
         setProp("wantToGoNum", wantToGoNum);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Returns "" both when the property is absent and when reading it throws, so callers never get
    * null.
    */
   @JSON(serialize=false)
   public String getWanttoGoNum()
   {
      String strWantToGoNum="";
      try{
         strWantToGoNum=getProp("wantToGoNum");
         if(strWantToGoNum==null){
            strWantToGoNum="";
         }
      }catch(Exception e){
         e.printStackTrace();
      }
      return strWantToGoNum;
   }
   
   public void setHaveGoneNum(String haveGoneNum)
   {
      try
      {
         setProp("haveGoneNum", haveGoneNum);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   @JSON(serialize=false)
   public String getHaveGoneNum()
   {
      String strHaveGoneNum="";
      try{
         strHaveGoneNum=getProp("haveGoneNum");
         if(strHaveGoneNum==null){
            strHaveGoneNum="";
         }
      }catch(Exception e){
         e.printStackTrace();
      }
      return strHaveGoneNum;
   }
   
   /**
    * Shows the linked map's name only when a map is set and its id is positive; otherwise "未关联".
    */
   public String getConnected()
   {
      return (getMap() != null) && getMap().getId() > 0 ? getMap().getName() : "未关联";
         
   }
   
   /**
    * Folds the 64-bit id into an int by XORing its high and low halves, then applies 31*17; for
    * example id 5 gives 31*17+5 = 532. Only the id feeds the hash, matching equals.
    */
   @Override
   public int hashCode()
   {
      final int prime=31;
      int result=17;
      result=prime*result+((int)(id ^ (id>>>32)));
      return result;
   }
   
   /**
    * For example id 42 gives "location_42.md5".
    */
   public String getZipMd5File()
   {
      return "location_"+this.getId()+".md5";
   }
   
   /**
    * Adds num to the stored count instead of replacing it: with "3" stored, a call with 2 stores
    * "5". A negative num lowers the count.
    */
   public void setRecommendationLocationNum(int num)
   {
      try
      {
         int oldNum = getRecommendationLocationNum();
         setProp("recommLocationNum", new Integer(num+oldNum).toString());
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Any parse failure, including an absent property, is swallowed and leaves the result at 0.
    */
   public int getRecommendationLocationNum()
   {
      int num = 0;
      try
      {
         if(getProp("recommLocationNum") != "")
         {
            num = Integer.parseInt(getProp("recommLocationNum"));
         }
      }
      catch(Exception e)
      {
      }
      return num;
   }
   
   
   public void setImageId(long imageId)
   {
      try
      {
         setProp("imageId", new Long(imageId).toString());
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   /**
    * Private because it is only reached through setRectangularImage, which keeps the property in
    * step with the image.
    */
   private void setRectangularImageId(long imageId){
      try
      {
         setProp("rectangularImageId", new Long(imageId).toString());
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   /**
    * Returns 0 when the property is absent, empty or not a valid long.
    */
   public long getImageId()
   {
      long imageId=0;
      try{
         if(getProp("imageId")!= null && getProp("imageId").length() > 0)
         {
            imageId=Long.parseLong(getProp("imageId"));   
         }
      }catch(Exception e){
      }
      return imageId;
   } 
   /**
    * Parses the SLIDE_IMAGES property, for example "12#34" becomes {12, 34}; an absent or empty
    * property returns null.
    */
   public long[] getSlideImagesId()
   {
      long[] slideImagesId=null;
      try{
      String slideImagesLongId=getProp("SLIDE_IMAGES");
      if(slideImagesLongId!=null&&slideImagesLongId.length()>0)
      {
         // 以"#"分隔的图片id列表
         String[] slideImages=slideImagesLongId.split("#");
         // If a piece fails to parse, the catch returns the array as filled so far, with zeros in
         // the remaining slots.
         if(slideImages!=null)
         {
            slideImagesId=new long[slideImages.length];
            for(int i=0;i<slideImages.length;i++)
               slideImagesId[i]=Long.parseLong(slideImages[i]);
         }
      }}catch(Exception e){}
      return slideImagesId;
   }
   

   public void setGrade(int grade)
   {
      this.grade = grade;
   }

   public int getGrade()
   {
      return grade;
   }

   /**
    * Duration is kept in minutes as a decimal string, for example 90 becomes "90".
    */
   public void setTourDuration(int minutes)
   {
      setProp("duration", String.valueOf(minutes));
   }
   
   /**
    * An absent property reads as 0 minutes.
    */
   @JSON(serialize=false)
   public int getTourDuration()
   {
      String strMins = getProp("duration");
      return strMins == null ? 0 : Integer.parseInt(strMins);
   }

   /**
    * Stored via String.valueOf, so 12.5 becomes "12.5" and is parsed back by getAdmissionFee.
    */
   public void setAdmissionFee(double admissionFee)
   {
      setProp("admissionFee", String.valueOf(admissionFee));
   }
   
   /**
    * An absent fee reads as 0.0.
    */
   @JSON(serialize=false)
   public double getAdmissionFee()
   {
      String strAdmissionFee = getProp("admissionFee");
      return strAdmissionFee == null ? 0.0 : Double.parseDouble(strAdmissionFee);
   }

   public void setOpeningTime(String openingTime)
   {
      setProp("openingTime", openingTime);
   }
   
   /**
    * Returns "" instead of null when no opening time is stored.
    */
   @JSON(serialize=false)
   public String getOpeningTime()
   {
      String strOpeningTime = getProp("openingTime");
      strOpeningTime = strOpeningTime == null ? "" : strOpeningTime;
      return strOpeningTime;
   }

   public void setTelephone(String telephone)
   {
      setProp("telephone", telephone);
   }
   
   /**
    * Returns "" instead of null when no telephone is stored.
    */
   @JSON(serialize=false)
   public String getTelephone()
   {
      String strTelephone = getProp("telephone");
      strTelephone = strTelephone == null ? "" : strTelephone;
      return strTelephone;
   }

   public User getCreator()
   {
      return creator;
   }

   public void setCreator(User creator)
   {
      this.creator = creator;
   }

   public long getDownloadTimeStamp()
   {
      return downloadTimeStamp;
   }

   public void setDownloadTimeStamp(long downloadTimeStamp)
   {
      this.downloadTimeStamp = downloadTimeStamp;
   }

   public MediaFile getRectangularImage()
   {
      return rectangularImage;
   }

   /**
    * Same as setImage but for the rectangular image: a non-null image with a URL writes its id to
    * the "rectangularImageId" property and its URL to icon2.
    */
   public void setRectangularImage(MediaFile rectangularImage)
   {
      this.rectangularImage = rectangularImage;
      if(rectangularImage!=null&&rectangularImage.getURL()!=null)
      {
         this.setRectangularImageId(rectangularImage.getId());
         this.setIcon2(rectangularImage.getURL());
      }
   }

   /**
    * Kept as a plain field, unlike the recommendation count, which lives in the property store.
    */
   public int getRecommendRank()
   {
      return recommendRank;
   }

   public void setRecommendRank(int recommendRank)
   {
      this.recommendRank = recommendRank;
   }

   public int getDianpingRank()
   {
      return dianpingRank;
   }

   public void setDianpingRank(int dianpingRank)
   {
      this.dianpingRank = dianpingRank;
   }

   public double getPrice()
   {
      return price;
   }

   public void setPrice(double price)
   {
      this.price = price;
   }

   public String getAddr()
   {
      return addr;
   }

   public void setAddr(String addr)
   {
      this.addr = addr;
   }

   public String getDiscountName()
   {
      return discountName;
   }

   public void setDiscountName(String discountName)
   {
      this.discountName = discountName;
   }

   public String getDiscountDesc()
   {
      return discountDesc;
   }

   public void setDiscountDesc(String discountDesc)
   {
      this.discountDesc = discountDesc;
   }

   /**
    * Unlike the start and end times below, the field comment does not give this value's unit.
    */
   public long getDiscountTime()
   {
      return discountTime;
   }

   public void setDiscountTime(long discountTime)
   {
      this.discountTime = discountTime;
   }

   public String getDiscountHtml()
   {
      return discountHtml;
   }

   public void setDiscountHtml(String discountHtml)
   {
      this.discountHtml = discountHtml;
   }

   public long getDiscountStartTime()
   {
      return discountStartTime;
   }

   public void setDiscountStartTime(long discountStartTime)
   {
      this.discountStartTime = discountStartTime;
   }

   public long getDiscountEndTime()
   {
      return discountEndTime;
   }

   public void setDiscountEndTime(long discountEndTime)
   {
      this.discountEndTime = discountEndTime;
   }

   
}
