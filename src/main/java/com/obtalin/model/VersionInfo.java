/*
 * Plain holder for a numeric version code and its version name.
 */
package com.obtalin.model;

public class VersionInfo {
	public int    versionCode;
	public String versionName;

	public String getVersionName() {
		return versionName;
	}
}
