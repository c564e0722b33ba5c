/*
 * Abstract base that holds its owning application, fixed at construction, and a facade that starts
 * null until setFacade is called.
 */
package cn.lordatix.jtgb;

public abstract class GirandroidFactory {
	
	private final GirandroidApplication application;
	protected GirandroidFacade facade;
	
	public GirandroidFactory(GirandroidApplication application) {
		this.application = application;
	}
	
	public GirandroidFacade getFacade() {
		return facade;
	}
	
	public void setFacade(GirandroidFacade facade) {
		this.facade = facade;
	}

	public GirandroidApplication getApplication() {
		return application;
	}
}
