/*
 * Stand-in for ksoap2-android's HttpTransportSE (no registry serves ksoap2): a SOAP 1.1 client.
 * It writes the envelope, POSTs it over HttpURLConnection and parses the reply with the JDK's XML
 * parser; a SOAP Fault is thrown as an IOException.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>")
				.append('<').append(request.getName()).append(" xmlns=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			xml.append('<').append(name).append('>')
					.append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
		if (debug) {
			requestDump = xml.toString();
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; in != null && (n = in.read(buf)) != -1;) {
			reply.write(buf, 0, n);
		}
		connection.disconnect();
		if (debug) {
			responseDump = reply.toString("UTF-8");
		}

		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(reply.toByteArray()))
					.getDocumentElement();
		} catch (Exception e) {
			throw new IOException("HTTP " + connection.getResponseCode() + ": not a SOAP reply", e);
		}
		Element bodyElement = firstChild(root);
		Element response = bodyElement == null ? null : firstChild(bodyElement);
		if (response == null) {
			throw new IOException("SOAP reply without a body");
		}
		if ("Fault".equals(response.getLocalName()) && SOAP_NS.equals(response.getNamespaceURI())) {
			// ksoap2 throws SoapFault here, an IOException subclass with faultcode and faultstring
			// fields; this stub throws a plain IOException holding the fault's text.
			throw new IOException("SOAP Fault: " + response.getTextContent().trim());
		}
		envelope.bodyIn = (SoapObject) read(response);
	}

	/** An element with child elements, or with no text, is a SoapObject; one with text a String. */
	private static Object read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		String text = element.getTextContent();
		if (object.getPropertyCount() == 0 && text.length() > 0) {
			// A text leaf comes back as a String in this stub, whereas ksoap2 gives a
			// SoapPrimitive whose toString is that text.
			return text;
		}
		return object;
	}

	private static Element firstChild(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
