/*
 * Abstract base that keeps the factory it was built with, exposed through getFactory.
 */
package cn.lordatix.jtgb;

public abstract class GirandroidFacade {

	private GirandroidFactory factory;

	public GirandroidFacade(GirandroidFactory factory) {
		this.factory = factory;
	}
	
	public GirandroidFactory getFactory() {
		return factory;
	}
 
}
