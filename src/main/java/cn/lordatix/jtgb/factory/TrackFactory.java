/*
 * Creates a factory around the application and installs a TrackFacade, whose data helpers get that
 * application through this factory.
 */
package cn.lordatix.jtgb.factory;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.facade.TrackFacade;

public class TrackFactory extends GirandroidFactory {
	
	public TrackFactory(GirandroidApplication application) {
		super(application);
		
		TrackFacade facade = new TrackFacade(this);
		this.setFacade(facade);
	}
}
