// Stands in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope): carries a SoapObject out and the return text back.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}
}
