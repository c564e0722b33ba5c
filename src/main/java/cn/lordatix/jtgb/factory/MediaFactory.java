/*
 * Creates a factory around the application and installs a MediaFacade, built from this factory, as
 * its facade.
 */
package cn.lordatix.jtgb.factory;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.facade.MediaFacade;

public class MediaFactory extends GirandroidFactory {
	public MediaFactory(GirandroidApplication application) {
		super(application);
		
		MediaFacade facade = new MediaFacade(this);
		this.setFacade(facade);
	}
}
