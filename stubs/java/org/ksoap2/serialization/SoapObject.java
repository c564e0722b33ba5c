// Stands in for ksoap2-android (org.ksoap2.serialization.SoapObject): a SOAP call, its method and its properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return names.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}
}
