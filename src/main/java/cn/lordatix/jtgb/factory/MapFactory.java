/*
 * Creates a factory around the application and installs a MapFacade, built from this factory, as
 * its facade.
 */
package cn.lordatix.jtgb.factory;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.facade.MapFacade;

public class MapFactory extends GirandroidFactory {
	public MapFactory(GirandroidApplication application) {
		super(application);
		
		MapFacade mapFacade = new MapFacade(this);
		this.setFacade(mapFacade);
	}
}
