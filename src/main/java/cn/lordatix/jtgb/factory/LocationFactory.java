/*
 * Creates a factory around the application and installs a LocationFacade, built from this factory,
 * as its own facade.
 */
package cn.lordatix.jtgb.factory;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.facade.LocationFacade;

public class LocationFactory extends GirandroidFactory {
	public LocationFactory(GirandroidApplication application) {
		super(application);
		
		LocationFacade locationFacade = new LocationFacade(this);
		this.setFacade(locationFacade);
	}
}
