/*
 * Static settings and status codes shared between screens; DataParsing reads the request keys from
 * here.
 */
package com.britebex.app.ui;

public class Splash {
	public static int status, status_opxml;
	public static String userSettings_httpLink, METHOD_NAME, SOAP_ACTION, brand_key, country_key,
			isp_key, imei_key, versionNum_key;
}
