/*
 * Builds each server address by appending a fixed path to the current server URL.
 */
package com.braridex.bingo.utils;

/**
 * Addresses on the bingo server. The server's address is one setting, the system property
 * "bingo.server", so a run can point the app at another server.
 * 
 */
public class UrlUtils {

	public static String getServerUrl() {
		return System.getProperty("bingo.server", "http://localhost:8080/");
	}

	/**
	 * The address the "q=..." queries are sent to.
	 */
	public static String getQueryUrl() {
		return getServerUrl() + "api";
	}

	public static String getImageDownloadUrl(String filename) {
		return getServerUrl() + "images/" + filename;
	}

	public static String getTermsOfServiceUrl() {
		return getServerUrl() + "terms.html";
	}

	public static String getHowToPlayUrl() {
		return getServerUrl() + "howtoplay.html";
	}
}
