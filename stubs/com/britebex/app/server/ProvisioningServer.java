/*
 * Stand-in for the provisioning server, which can't be had here: a plain HTTP server on 127.0.0.1
 * that answers the login's SOAP request from a settings file.
 * Run: java stubs/com/britebex/app/server/ProvisioningServer.java <port> stubs/provisioning.properties
 */
package com.britebex.app.server;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ProvisioningServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static HttpServer start(int port, String settingsFile) throws IOException {
		Properties settings = new Properties();
		try (Reader in = new FileReader(settingsFile)) {
			settings.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Document request;
			try {
				request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
			} catch (Exception e) {
				throw new IOException(e);
			}
			String username = request.getElementsByTagName("username").item(0).getTextContent();
			String password = settings.getProperty("account." + username);
			int status = 1;
			if (settings.getProperty("brandpin").equals(request.getElementsByTagName("brandpin").item(0).getTextContent())
					&& password != null
					&& password.equals(request.getElementsByTagName("password").item(0).getTextContent())) {
				status = Arrays.asList(settings.getProperty("inactive", "").split(",")).contains(username) ? 2 : 5;
			}
			StringBuilder answer = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<LoginResponse><status>" + status + "</status>");
			for (String name : settings.stringPropertyNames()) {
				if (status == 5 && name.startsWith("sip.")) {
					String element = name.substring(4);
					answer.append('<').append(element).append('>')
							.append(settings.getProperty(name).replace("&", "&amp;").replace("<", "&lt;"))
							.append("</").append(element).append('>');
				}
			}
			byte[] bytes = answer.append("</LoginResponse></soap:Body></soap:Envelope>").toString()
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
