/*
 * Reads and writes travel journeys and the data nested under them: days, items, locations, guide
 * info, media files and regions. It uses one data helper per table, and the constructor builds
 * each helper against the application. Loading methods fetch the journey row first and then fill
 * each child set level by level, setting back-references on the way down. The two writers walk the
 * same tree from the top, so each parent row is stored before its children. Item–location,
 * media–location and journey–region links are bound only after both sides are stored.
 */
package cn.lordatix.jtgb.facade;

import android.database.Cursor;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFacade;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.datahelper.DayDataHelper;
import cn.lordatix.jtgb.datahelper.GuideInfoDataHelper;
import cn.lordatix.jtgb.datahelper.ItemDataHelper;
import cn.lordatix.jtgb.datahelper.JourneyDataHelper;
import cn.lordatix.jtgb.datahelper.JourneyRegionDataHelper;
import cn.lordatix.jtgb.datahelper.LocationDataHelper;
import cn.lordatix.jtgb.datahelper.MediaFileDataHelper;
import cn.lordatix.jtgb.datahelper.RegionDataHelper;
import cn.lordatix.jtgb.datahelper.UserDataHelper;

import gira.domain.Day;
import gira.domain.GuideInfo;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.JourneyRegion;
import gira.domain.Location;
import gira.domain.MediaFile;
import gira.domain.User;
import gira.domain.misc.IdTimeStamps;
import gira.domain.place.Region;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class JourneyFacade extends GirandroidFacade{
	
	/**
	 * Gives the current user through getUser_2 and is the context that every data helper is built
	 * with.
	 */
	private GirandroidApplication application;
	// data helper
	private JourneyDataHelper journeyDataHelper;
	private DayDataHelper dayDataHelper;
	private ItemDataHelper itemDataHelper;
	private LocationDataHelper locationDataHelper;
	private GuideInfoDataHelper guideInfoDataHelper;
	private MediaFileDataHelper mediaFileDataHelper;
	private UserDataHelper userDataHelper;
	private RegionDataHelper regionDataHelper;
	private JourneyRegionDataHelper journeyRegionDataHelper;
			
	public static final String ACTION_DOWNLOAD_JOURNEY_DONE="gira.intent.action.DOWNLOAD_JOURNEY_DONE";

	public final static String MEDIAFILE_SEPARATOR="^";
	public final static String MEDIAFILE_DELIMITER = "#";
	
	public JourneyFacade(GirandroidFactory factory) {
		super(factory);
		application=factory.getApplication();
		journeyDataHelper=new JourneyDataHelper(application);
		dayDataHelper=new DayDataHelper(application);
		itemDataHelper=new ItemDataHelper(application);
		locationDataHelper=new LocationDataHelper(application);
		guideInfoDataHelper=new GuideInfoDataHelper(application);
		mediaFileDataHelper=new MediaFileDataHelper(application);
		userDataHelper=new UserDataHelper(application);
		regionDataHelper=new RegionDataHelper(application);
		journeyRegionDataHelper=new JourneyRegionDataHelper(application);
	}
	
	/**
	 * Builds the full journey graph for one id: days, their items and each item's locations. Day
	 * and item back-references are set so callers can walk upward. Returns null when no journey
	 * row has that id.
	 */
	public Journey getJourney(long id){
		Journey journey=journeyDataHelper.findById(id);
		if(journey!=null){
			Set<Day> days=dayDataHelper.findDaysOfJourney(journey);
			journey.setDays(days);
			for(Day day:days){
				Set<Item> items=itemDataHelper.findItemsOfDay(day);
				day.setItems(items);
				for(Item item:items){
					Set<Location> locations=locationDataHelper.findLocationsOfItem(item);
					item.setLocations(locations);	
					item.setDay(day);
				}
				day.setJourney(journey);
			}
			
			// The departure region is replaced by the region row loaded by its id; if no row
			// matches, the field becomes null.
			if(journey.getDepartureRegion() != null){
				Region tmpRegion = regionDataHelper.findById(journey.getDepartureRegion().getId());				
				journey.setDepartureRegion(tmpRegion);
			}
			
			// Each journey region gets its full region row and a link back to this journey; a null
			// set leaves the journey's own set as it was.
			Set<JourneyRegion> journeyRegions = journeyRegionDataHelper.findJourneyRegionsOfJourney(journey);			
			if(journeyRegions != null){
				for(JourneyRegion j : journeyRegions){
					j.setJourney(journey);
					j.setRegion(regionDataHelper.findById(j.getRegion().getId()));
				}
				journey.setJourneyRegions(journeyRegions);
			}
		}
		return journey;
	}
	
	/**
	 * 线路保存
	 * @param journey
	 */
	public void preserveJourney(Journey journey){
		// Only a journey that is not yet stored is written, so a known id makes the whole call do
		// nothing and existing rows are never refreshed here. The journey is attached to a user
		// object with id -1 and no group.
		if(journey!=null && journeyDataHelper.findById(journey.getId())==null){
			// 用户
			User user=new User();
			user.setId(-1L);
			journey.setUser(user);
			journey.setGroup(null);
			
			// 保存线路, 状态置为待下载(1)
			journey.setClientStatus(1);
			journeyDataHelper.insert(journey);
			
			Set<Day> days=journey.getDays();
			if(days!=null && days.size()>0){
				for(Day day:days){
					day.setJourney(journey);
					dayDataHelper.insert(day);
					
					Set<Item> items=day.getItems();
					if(items!=null && items.size()>0){
						for(Item item:items){
							item.setDay(day);
							itemDataHelper.insert(item);

							Set<Location> locations=item.getLocations();
							if(locations!=null && locations.size()>0){
								for(Location location:locations){
									// A location that already exists is skipped together with its
									// guide info, region and media files. It is still linked to
									// the item below, because the bind uses the item's whole
									// location set.
									if(locationDataHelper.findById(location.getId())==null){
										location.setClientStatus(1);
										locationDataHelper.insert(location);
										
										// 保存地点导览
										if(location.getGuideInfo()!=null){
											GuideInfo guideInfo=location.getGuideInfo();
											if(guideInfoDataHelper.findById(guideInfo.getId())!=null){
												guideInfoDataHelper.update(guideInfo);
											}else{
												guideInfoDataHelper.insert(guideInfo);
											}
										
											MediaFile mediaFile=null;
											if(guideInfo.getMediaFile()!=null){
												mediaFile=guideInfo.getMediaFile();
												if(mediaFileDataHelper.findById(mediaFile.getId())!=null){
													mediaFileDataHelper.update(mediaFile);
												}else{
													mediaFileDataHelper.insert(mediaFile);
												}
											}
										}

										// Regions are only inserted when missing and never
										// updated, unlike guide info and media files, which are
										// inserted or updated.
										if(location.getRegion() != null){
											Region region = location.getRegion();
											if(regionDataHelper.findById(region.getId()) == null){
												regionDataHelper.insert(region);
											}
										}
																				
										// 保存媒体文件
										// 媒体文件和地点的关联关系在保存媒体文件的时候实现
										Set<MediaFile> mediaFiles=null;
										MediaFile mediaFile;
										if(location.getMediaFiles()!=null && location.getMediaFiles().size()>0){
											mediaFiles=location.getMediaFiles();
											for(Iterator<MediaFile> iterator=mediaFiles.iterator();iterator.hasNext();){
												mediaFile=iterator.next();
												if(mediaFileDataHelper.findById(mediaFile.getId())!=null){
													mediaFileDataHelper.update(mediaFile);
												}else{
													mediaFileDataHelper.insert(mediaFile);
												}
												// Each media file is bound to a one-element set
												// holding just this location.
												Set<Location> tmpLocations = new LinkedHashSet<Location>();
												tmpLocations.add(location);
												mediaFileDataHelper.bindLocationsOfMediaFile(mediaFile, tmpLocations);
											}
										}
									}
								}
							}
							// 记录item对于的location
							itemDataHelper.bindLocationsOfItem(item, locations);
						}
					}
				}
			}
			// Regions are stored after the day tree, and only for journeys written by this call.
			bindJourneyRegions(journey);	
		}
	}
	
	/**
	 * Overwrites the local copy of a journey by deleting any existing row for each node and
	 * inserting the incoming one, so stored values not carried by the incoming object are lost.
	 * The journey is given the application's current user id, and the same object is returned.
	 */
	public Journey syncJourney(Journey journey){
		Journey oldJourney=journeyDataHelper.findById(journey.getId());
		if(oldJourney!=null){
			// The journey row is deleted through the incoming object, while days, items and
			// locations below delete the row that was found by id.
			journeyDataHelper.delete(journey);
		}
		
		User user=new User();
		user.setId(application.getUser_2().getId());
		journey.setUser(user);				
		journeyDataHelper.insert(journey);

		Day oldDay;
		Item oldItem;
		Location oldLocation;
		MediaFile oldMediaFile;
		GuideInfo oldGuideInfo;
		MediaFile mediaFile;
		if(journey!=null){
			Set<Day> days=journey.getDays();
			if(days!=null){
				for(Day day:journey.getDays()){
					oldDay=dayDataHelper.findById(day.getId());
					if(oldDay!=null){
						dayDataHelper.delete(oldDay);
					}
					dayDataHelper.insert(day);
					Set<Item> items=day.getItems();
					if(items!=null){
						for(Item item:day.getItems()){
							oldItem=itemDataHelper.findById(item.getId());
							if(oldItem!=null){
								itemDataHelper.delete(oldItem);
							}
							itemDataHelper.insert(item);
							Set<Location> locations=item.getLocations();
							if(locations!=null){
								for(Location location:item.getLocations()){
									oldLocation=locationDataHelper.findById(location.getId());
									if(oldLocation!=null){
										locationDataHelper.delete(oldLocation);
									}
									// 状态置为待下载(1)
									location.setClientStatus(1);
									locationDataHelper.insert(location);

									// 保存地点导览
									GuideInfo guideInfo=location.getGuideInfo();
									if(guideInfo!=null){
										oldGuideInfo = guideInfoDataHelper.findById(guideInfo.getId());
										if(oldGuideInfo!=null){
											guideInfoDataHelper.delete(oldGuideInfo);
										}
										guideInfoDataHelper.insert(guideInfo);
										// The guide's media file is updated in place when present
										// instead of being deleted and reinserted, unlike the
										// location media files below.
										mediaFile = guideInfo.getMediaFile(); 
										if(mediaFile!=null){
											oldMediaFile = mediaFileDataHelper.findById(mediaFile.getId());
											if(oldMediaFile!=null){
												mediaFileDataHelper.update(mediaFile);
											}else{
												mediaFileDataHelper.insert(mediaFile);
											}
										}
									}
									
									// 保存媒体文件
									if(location.getMediaFiles()!=null){
										for(MediaFile tmpMediaFile : location.getMediaFiles()){
											// Location media files are deleted and reinserted with
											// status 1. The location binding uses the object
											// returned by insert and is skipped when insert
											// returns null.
											oldMediaFile = mediaFileDataHelper.findById(tmpMediaFile.getId());
											if(oldMediaFile!=null){
												mediaFileDataHelper.delete(oldMediaFile);
											}
											tmpMediaFile.setClientStatus(1);
											MediaFile insertedMediaFile;
											insertedMediaFile = mediaFileDataHelper.insert(tmpMediaFile);
											if(insertedMediaFile!=null){
												Set<Location> tmpLocations = new LinkedHashSet<Location>();
												tmpLocations.add(location);
												insertedMediaFile.setLocations(tmpLocations);
												mediaFileDataHelper.bindLocationsOfMediaFile(insertedMediaFile, insertedMediaFile.getLocations());
											}
										}
									}
								}
							}
							// Binding runs after every location of the item has been reinserted,
							// so both sides of each link are stored.
							itemDataHelper.bindLocationsOfItem(item, locations);
						}
					}
				}
			}
			bindJourneyRegions(journey);
			
		}
		return journey;
	}

	/**
	 * Inserts or updates the departure region and the region of each journey region, then has the
	 * journey helper record the journey–region links. The links are bound only when the
	 * journey-region set is non-null; an empty set still reaches the bind call.
	 */
	private void bindJourneyRegions(Journey journey) {
		if(journey.getDepartureRegion() != null){
			//save departureRegion
			Region departureRegion = journey.getDepartureRegion();
			if(departureRegion != null){
				if(regionDataHelper.findById(departureRegion.getId())!= null){
					regionDataHelper.update(departureRegion);
				}else{
					regionDataHelper.insert(departureRegion);
				}
			}
		}
				
		if(journey.getJourneyRegions() != null){
			//save region
			for(JourneyRegion j : journey.getJourneyRegions()){
				Region r = j.getRegion();
				if(r != null){
					if(regionDataHelper.findById(r.getId()) != null){
						regionDataHelper.update(r);
					}else{
						regionDataHelper.insert(r);
					}
				}
			}
			journeyDataHelper.bindJourneyRegions(journey);
			
		}
		
		
	}
	
	/**
	 * Returns one type of journey for a user, each reloaded through getJourney so it carries its
	 * full day, item and location tree. A stored user with status 2 takes priority over the
	 * application's current user. A null result stays null, and an entry whose id no longer loads
	 * becomes null.
	 */
	public Journey[] getJourneysOfType(int type){
		User user=application.getUser_2();
		// 优先使用状态为2的用户
		if(userDataHelper.findByUserStatus(2)!=null){
			user=userDataHelper.findByUserStatus(2);
		}
		Journey[] journeys=journeyDataHelper.findByUserAndType(user, type);
		if(journeys!=null){
			for(int i=0;i<journeys.length;i++){
				journeys[i]=getJourney(journeys[i].getId());
			}
		}
		return journeys;
	}
		
	/**
	 * Loads the first day in the set returned for the date, with its items and their locations;
	 * other days on that date are ignored and no back-references are set. Returns null when no day
	 * matches.
	 */
	public Day getDayOfDate(Date date){
		Day day=null;
		Set<Day> days=dayDataHelper.findDaysOfDate(date);
		if(days!=null && days.size()>0){
			day=days.iterator().next();
			Set<Item> items=itemDataHelper.findItemsOfDay(day);
			day.setItems(items);
			for(Item item:items){
				Set<Location> locations=locationDataHelper.findLocationsOfItem(item);
				item.setLocations(locations);
			}
		}
		return day;
	}
	
	/**
	 * Loads the same tree as getJourney for the journey that owns a day on the given date, but
	 * without back-references or region data.
	 */
	public Journey getJourneyOfDate(Date date) {
		Journey journey = journeyDataHelper.findByDateOfDay(date);
		if(journey!=null){
			Set<Day> days=dayDataHelper.findDaysOfJourney(journey);
			journey.setDays(days);
			for(Day day:days){
				Set<Item> items=itemDataHelper.findItemsOfDay(day);
				day.setItems(items);
				for(Item item:items){
					Set<Location> locations=locationDataHelper.findLocationsOfItem(item);
					item.setLocations(locations);
				}
			}
		}
		return journey;
	}
	
	/**
	 * Collects the id of every stored location, each mapped to -1 rather than an update time. The
	 * finally block closes the cursor even when reading fails.
	 */
	public IdTimeStamps getLocationIdTimestamps(){
		IdTimeStamps idTimeStamps=new IdTimeStamps();
		Cursor cursor=null;
		try{
			cursor=locationDataHelper.findLocationsCursor();
			if(cursor!=null && cursor.moveToFirst()){
				do{
					long id=cursor.getLong(cursor.getColumnIndex("LOCATION_ID"));
					idTimeStamps.putIdTimeMillis(id, -1L);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor!=null){
				cursor.close();	
			}
		}
		return idTimeStamps;
	}
	
	/**
	 * Maps each stored journey id to its update time in milliseconds; a null or empty result from
	 * findAll gives an empty map.
	 */
	public IdTimeStamps getJourneyIdTimestamps(){
		IdTimeStamps idTimeStamps=new IdTimeStamps();
		Journey[] journeys=journeyDataHelper.findAll();
		if(journeys!=null){
			for(Journey journey:journeys){
				idTimeStamps.putIdTimeMillis(journey.getId(), journey.getUpdateTimeMillis());
			}
		}
		return idTimeStamps;
	}
	
	/**
	 * Reloads the location's guide info by id and swaps in its stored media file. Returns null
	 * when the location has no guide info or none is stored.
	 */
	public GuideInfo getGuideInfoOfLocation(Location location){
		GuideInfo guideInfo=null;
		if(location.getGuideInfo()!=null){
			guideInfo=guideInfoDataHelper.findById(location.getGuideInfo().getId());
			if(guideInfo!=null && guideInfo.getMediaFile()!=null){				
				guideInfo.setMediaFile(mediaFileDataHelper.findById(guideInfo.getMediaFile().getId()));
			}
		}
		return guideInfo;
	}
	
	/**
	 * Returns items dated after the current moment, each with its locations loaded. A null from
	 * the helper gives null, and an empty set gives an empty array.
	 */
	public Item[] getFutureItems(){
		Item[] itemArray=null;
		Set<Item> items=itemDataHelper.findItemsLaterThanDate(new Date());
		if(items!=null){
			for(Item item:items){
				Set<Location> locations=locationDataHelper.findLocationsOfItem(item);
				item.setLocations(locations);
			}
			itemArray=new Item[items.size()];
			items.toArray(itemArray);
		}
		return itemArray;
	}
	
	/**
	 * Returns the next remind item the helper finds after the date, with its locations filled in,
	 * or null when there is none.
	 */
	public Item getNextRemindItemLaterThanDate(Date date){
		Item item=itemDataHelper.findNextRemindItemLaterThanDate(date);
		if(item!=null){
			Set<Location> locations=locationDataHelper.findLocationsOfItem(item);
			item.setLocations(locations);
		}
		return item;
	}
	
	public Location[] getLocationByType(int[] types){
		Location[] locations=locationDataHelper.findByType(types);
		return locations;
	}
	
	public void creatItem(Item item){
		itemDataHelper.insert(item);
	}
	
	public void updateItem(Item item){
		itemDataHelper.update(item);
	}
	
	public void deleteItem(Item item){
		itemDataHelper.delete(item);
	}

	/**
	 * True only when the helper counts zero locations still not downloaded; any other count gives
	 * false.
	 */
	public boolean allDownloaded(){
		boolean downloaded=false;
		int locationCount=locationDataHelper.findLocationsCountNotDownloaded();
		if(locationCount==0){
			downloaded=true;
		}
		return downloaded;
	}

	public void updateJourneysDownloadStatus() {
		
	}
	
	public int updateJourneyDownloadProgress(Journey journey){
		
		return 0;
	}
	
	public void updateJourney(Journey journey){
		if(journey != null){
			journeyDataHelper.update(journey);
		}
	}
	
	/**
	 * A null location returns null without querying.
	 */
	public ArrayList<Journey> getJourneysOfLocation(Location location){
		if(location != null){
			return journeyDataHelper.findJourneysByLocaction(location);
		}
		return null;
	}
	
	/**
	 * 把下载中状态(3)重新置为待下载状态(1),
	 * 以便执行后续的下载操作
	 */
	public void resetDeadDownloading(){
		// Both journeys and locations are reset; media files, which syncJourney also marks with
		// status 1, are left as they are.
		journeyDataHelper.updateClientStatus(3, 1);
		locationDataHelper.updateClientStatus(3, 1);
	}
}
