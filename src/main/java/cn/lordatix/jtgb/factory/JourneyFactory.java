/*
 * Creates a factory around the application and installs a JourneyFacade, built from this same
 * factory, as its facade.
 */
package cn.lordatix.jtgb.factory;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.facade.JourneyFacade;

public class JourneyFactory extends GirandroidFactory {
	public JourneyFactory(GirandroidApplication application) {
		super(application);
		
		JourneyFacade journeyFacade = new JourneyFacade(this);
		this.setFacade(journeyFacade);
	}
}
