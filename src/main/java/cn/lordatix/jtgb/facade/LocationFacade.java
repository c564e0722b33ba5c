/*
 * Stores a location together with its map, the map's other locations, the hand-drawn map and its
 * widgets, guide info, region and media files. It also offers a few location queries that pass
 * straight to the location helper. Saving is recursive, because each location on the map is saved
 * through the same method. Most related rows are inserted when their id is absent and updated
 * otherwise, but the map and the region are only inserted when missing.
 */
package cn.lordatix.jtgb.facade;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFacade;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.criteria.LocationCriteria;
import cn.lordatix.jtgb.datahelper.GuideInfoDataHelper;
import cn.lordatix.jtgb.datahelper.HandDrawingMapDataHelper;
import cn.lordatix.jtgb.datahelper.HandDrawingWidgetDataHelper;
import cn.lordatix.jtgb.datahelper.LocationDataHelper;
import cn.lordatix.jtgb.datahelper.MapDataHelper;
import cn.lordatix.jtgb.datahelper.MediaFileDataHelper;
import cn.lordatix.jtgb.datahelper.RegionDataHelper;

import gira.domain.GuideInfo;
import gira.domain.Location;
import gira.domain.MediaFile;
import gira.domain.map.HandDrawingMap;
import gira.domain.map.HandDrawingWidget;
import gira.domain.map.Map;
import gira.domain.place.Region;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LocationFacade extends GirandroidFacade{
	
	private GirandroidApplication application;
	
	private LocationDataHelper locationDataHelper;
	private MapDataHelper mapDataHelper;
	private GuideInfoDataHelper guideInfoDataHelper;
	private RegionDataHelper regionDataHelper;
	private MediaFileDataHelper mediaFileDataHelper;
	private HandDrawingMapDataHelper handDrawingMapDataHelper;
	private HandDrawingWidgetDataHelper handDrawingWidgetDataHelper;
	
	public LocationFacade(GirandroidFactory factory) {
		super(factory);

		application = factory.getApplication();
		locationDataHelper=new LocationDataHelper(application);
		mapDataHelper=new MapDataHelper(application);
		guideInfoDataHelper=new GuideInfoDataHelper(application);
		regionDataHelper=new RegionDataHelper(application);
		mediaFileDataHelper=new MediaFileDataHelper(application);
		handDrawingMapDataHelper=new HandDrawingMapDataHelper(application);
		handDrawingWidgetDataHelper=new HandDrawingWidgetDataHelper(application);		
	}
	
	public Location getLocationById(long id){
			Location location=locationDataHelper.findById(id);
			return location;
	}
	
	/**
	 * Inserts or updates the location with status 1, then stores the rows that hang off it; a null
	 * location does nothing.
	 */
	public void perserveLocation(Location location){
		if(location!=null ){
				// 状态置为待下载(1)
				location.setClientStatus(1);
				if(locationDataHelper.findById(location.getId())==null){
					locationDataHelper.insert(location);
				}else{
					locationDataHelper.update(location);
				}

				Map map;
				Location mapLocation;
				// 保存关联的地图
				if(location.getMap()!=null){
					map=location.getMap();
					// An existing map row is left as stored; only a missing one is inserted.
					if(mapDataHelper.findById(map.getId())==null){
						mapDataHelper.insert(map);
					}
			
					// 保存关联的地点
					Set<Location> locations=map.getLocations();
					if(locations!=null && locations.size()>0){
						// 只带地图id的地图对象
						Map newMap=new Map();
						newMap.setId(map.getId());
						for(Iterator<Location> iterator=locations.iterator();iterator.hasNext();){
							mapLocation=iterator.next();
							mapLocation.setMap(newMap);
							perserveLocation(mapLocation);
						}
					}
			
					// 保存关联的手绘图
					HandDrawingMap handDrawingMap=map.getHanddrawingMap();
				
					HandDrawingWidget handDrawingWidget;
					if(handDrawingMap!=null){
						// The hand-drawn map is linked back to the full map object before it is
						// written. Each widget below is linked back to the hand-drawn map in the
						// same way.
						handDrawingMap.setMap(map);
						
						// The hand-drawn map and its widgets are inserted when absent and
						// updated otherwise.
						if(handDrawingMapDataHelper.findById(handDrawingMap.getId())==null){
							handDrawingMapDataHelper.insert(handDrawingMap);
						}else{
							handDrawingMapDataHelper.update(handDrawingMap);
						}
						Set<HandDrawingWidget> handDrawingWidgets=null;
						handDrawingWidgets=handDrawingMap.getWidgets();
						if(handDrawingWidgets!=null && handDrawingWidgets.size()>0){
							for(Iterator<HandDrawingWidget> iterator=handDrawingWidgets.iterator();iterator.hasNext();){
								handDrawingWidget=iterator.next();
								handDrawingWidget.setHanddrawingMap(handDrawingMap);
								if(handDrawingWidgetDataHelper.findById(handDrawingWidget.getId())==null){
									handDrawingWidgetDataHelper.insert(handDrawingWidget);
								}else{
									handDrawingWidgetDataHelper.update(handDrawingWidget);
								}
							}
						}
					}
				}
			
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
				
				// 保存行政区域
				if(location.getRegion() != null){
					Region region = location.getRegion();
					// A region that is already stored is not updated.
					if(regionDataHelper.findById(region.getId()) == null){
						regionDataHelper.insert(region);
					}
				}
	
				// 保存媒体文件
				Set<MediaFile> mediaFiles=null;
				MediaFile mediaFile;
				if(location.getMediaFiles()!=null && location.getMediaFiles().size()>0){
					mediaFiles=location.getMediaFiles();
					for(Iterator<MediaFile> iterator=mediaFiles.iterator();iterator.hasNext();){
						mediaFile=iterator.next();
						// Media files are inserted or updated one by one, each bound to a set
						// holding only this location.
						if(mediaFileDataHelper.findById(mediaFile.getId())!=null){
							mediaFileDataHelper.update(mediaFile);
						}else{
							mediaFileDataHelper.insert(mediaFile);
						}
						Set<Location> tmpLocations = new LinkedHashSet<Location>();
						tmpLocations.add(location);
						mediaFileDataHelper.bindLocationsOfMediaFile(mediaFile, tmpLocations);
					}
				}
		}
	}
	
	/**
	 * 获取区域下属景点
	 * @param regionId 区域号
	 * @return Location[]
	 */
	public Location[] getLocationsOfRegionId(long regionId){
		// Copies the region's locations into an array sized to the set; returns null when the
		// helper returns null.
		Location[] locationArray=null;
		Set<Location> locations=locationDataHelper.findLocationsOfRegionId(regionId);
		if(locations!=null){
			locationArray=new Location[locations.size()];
			locationArray=locations.toArray(locationArray);
		}
		return locationArray;
	}
        
    public ArrayList<Location> findLocationsByCriteria(LocationCriteria criteria){    	
    	return locationDataHelper.findByCriteria(criteria);
    }   
    
    public ArrayList<Location> findLocationsofRecommendRank(int recommendRank){
    	return locationDataHelper.findByRecommendRank(recommendRank);
    }
}
