/*
 * Runs a local keyword search over journey and location names and turns each hit into a
 * SearchResult carrying the class name, id, name and a text fragment. Location hits come first in
 * the list, then journeys.
 */
package cn.lordatix.jtgb.facade;

import cn.lordatix.jtgb.GirandroidFacade;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.datahelper.GuideInfoDataHelper;
import cn.lordatix.jtgb.datahelper.JourneyDataHelper;
import cn.lordatix.jtgb.datahelper.LocationDataHelper;
import cn.lordatix.jtgb.util.TextUtils;

import gira.domain.GuideInfo;
import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.pojo.SearchResult;

import java.util.ArrayList;

public class SearchFacade extends GirandroidFacade {
	
	private JourneyDataHelper journeyDataHelper;
	private LocationDataHelper locationDataHelper;
	private GuideInfoDataHelper guideInfoDataHelper;
	
	public SearchFacade(GirandroidFactory factory) {
		super(factory);
		
		journeyDataHelper = new JourneyDataHelper(factory.getApplication());
		locationDataHelper = new LocationDataHelper(factory.getApplication());
		guideInfoDataHelper = new GuideInfoDataHelper(factory.getApplication());
	}
	
	public ArrayList<SearchResult> searchLocal(String keyword) {
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		
		Journey[] journeys = journeyDataHelper.findByName(keyword);
		Location[] locations = locationDataHelper.findByName(keyword);
		
		if (locations != null) {
			for (Location location : locations) {

				// Locations whose place type is above 6 are left out of the results; locations
				// without a place are kept.
				if (location.getPlace() != null && location.getPlace().getType() > 6) {
					continue;
				}
				SearchResult result = new SearchResult();
				result.set_class(Location.class.getName());
				result.setId(location.getId());
				
				// The location's embedded guide info is used only for its id; the script comes
				// from the full row in the guide info table.
				GuideInfo guideInfo = null;
				if (location.getGuideInfo() != null) {
					// 从guideInfo表中查找完整的GuideInfo
					guideInfo = guideInfoDataHelper.findById(location.getGuideInfo().getId());
				}

				String fragment = "";
				if (guideInfo != null && guideInfo.getScript() != null) {
					// The fragment is the script with HTML tags removed. Text of at least 30
					// characters is cut to its first 30 plus "...". Shorter text makes substring
					// throw, and the whole stripped text is used. Example: 50 characters give 30
					// characters and "...", while 20 characters are shown whole.
					try {
						fragment = new StringBuilder(TextUtils.removeHtmlTag(guideInfo.getScript()).substring(0, 30)).append("...").toString();
					} catch (StringIndexOutOfBoundsException e) {
						fragment = TextUtils.removeHtmlTag(guideInfo.getScript());
					}
				}
				result.setFragment(fragment);
				result.setName(location.getName());
				
				results.add(result);
			}
		}
		
		if (journeys != null) {
			for(Journey journey : journeys) {
				SearchResult result = new SearchResult();
				result.set_class(Journey.class.getName());
				result.setId(journey.getId());
				
				// Journeys use their description as the fragment, unchanged.
				result.setFragment(journey.getDescription());
				result.setName(journey.getName());
				
				results.add(result);
			}
		}
		
		return results;
	}
}
