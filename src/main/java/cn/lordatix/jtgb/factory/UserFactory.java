/*
 * Creates a factory around the application and installs a UserFacade, whose constructor also sets
 * its current user.
 */
package cn.lordatix.jtgb.factory;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.facade.UserFacade;

public class UserFactory extends GirandroidFactory {
	public UserFactory(GirandroidApplication application) {
		super(application);
		
		UserFacade userFacade = new UserFacade(this);
		this.setFacade(userFacade);
	}
}
