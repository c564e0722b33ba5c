/*
 * Creates a factory around the application and installs a SearchFacade, built from this same
 * factory, as its facade.
 */
package cn.lordatix.jtgb.factory;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.facade.SearchFacade;

public class SearchFactory extends GirandroidFactory {

	public SearchFactory(GirandroidApplication application) {
		super(application);
		
		SearchFacade facade = new SearchFacade(this);
		this.setFacade(facade);
	}
}
