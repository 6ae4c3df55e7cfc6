/*
 * Sends a SOAP login request to a given link and copies the answer into public static String
 * fields. The body is built from the arguments plus the request keys kept in Splash. Each text
 * element of the answer goes into the field of the same name, and its "status" element becomes the
 * return value. Every public field is reset to "" first, so callers read the fields only after the
 * call returns. Fields the answer lacks stay "".
 */
package com.britebex.app.Iconstants;

import android.text.TextUtils;
import android.util.Xml;

import com.britebex.app.ui.Splash;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends the login to the provisioning server and keeps the SIP settings of its answer. */
public class DataParsing {
	// Named as the answer's elements; each is "" when the answer lacks it.
	public static String size = "", vpn = "", newkey = "", en_pref = "", prefix = "", oldkey = "", key = "",
			sprt = "", rtrp = "", rereg = "", keep = "", registrarIp = "", ip = "", balance = "";

	public static int setOPXMLData(String link, String brandpin, String methodName, String username,
			String password) throws XmlPullParserException, IllegalAccessException {
		// getFields returns only public fields, and all of them here are String, so setting ""
		// works; a public field of another type would make set throw IllegalArgumentException.
		for (Field field : DataParsing.class.getFields()) {
			field.set(null, "");
		}
		// The order of this array is the order of the child elements in the body. Each value is
		// HTML-escaped at the append below, so a password containing "<" or "&" keeps the XML
		// well-formed.
		String[][] params = { { "brandpin", brandpin }, { "username", username }, { "password", password },
				{ "brand_key", Splash.brand_key }, { "country_key", Splash.country_key },
				{ "isp_key", Splash.isp_key }, { "imei_key", Splash.imei_key },
				{ "versionNum_key", Splash.versionNum_key } };
		// methodName goes into the tag names unescaped, unlike the parameter values.
		StringBuilder body = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ methodName + ">");
		for (String[] param : params) {
			body.append('<').append(param[0]).append('>').append(TextUtils.htmlEncode(param[1]))
					.append("</").append(param[0]).append('>');
		}
		body.append("</").append(methodName).append("></soap:Body></soap:Envelope>");
		// If the answer has no status element, the method returns 0.
		int status = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", Splash.SOAP_ACTION);
			connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the charset from the XML declaration.
			parser.setInput(connection.getInputStream(), null);
			String element = null;
			// element holds the name of the tag most recently opened and is cleared on every end
			// tag, so whitespace after a closing tag is never assigned to a field.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					element = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					element = null;
				} else if (event == XmlPullParser.TEXT && element != null) {
					if (element.equals("status")) {
						// Only status is trimmed. Text that is not a number throws
						// NumberFormatException, which is unchecked and not caught here.
						status = Integer.parseInt(parser.getText().trim());
					} else {
						try {
							DataParsing.class.getField(element).set(null, parser.getText());
						} catch (NoSuchFieldException e) {
						}
					}
				}
			}
		} catch (IOException e) {
			// Any IOException, including a refused connection or an HTTP error status on
			// getInputStream, returns 3. The fields then keep the "" set at the start.
			return 3;
		}
		return status;
	}
}
