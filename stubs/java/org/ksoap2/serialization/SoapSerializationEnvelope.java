/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (no registry serves ksoap2): holds the
 * outgoing request and hands back the result element of the reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Kept for the callers; requests are always written in the .NET style. */
	public boolean dotNet;
	public Object bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first child of the method-response element: the {Method}Result. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}
}
