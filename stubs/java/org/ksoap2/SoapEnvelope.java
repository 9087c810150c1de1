/*
 * Stand-in for ksoap2-android's SoapEnvelope (no registry serves ksoap2): the SOAP version
 * constant and the body of the last reply.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public final int version;
	/** The method-response element of the last reply, as parsed by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
