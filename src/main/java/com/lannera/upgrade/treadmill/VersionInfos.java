/*
 * Keeps one shared list of VersionInfo entries, reached through getInstance;
 * TreadmillXmlParser.parseXml clears it and then refills it from the XML. Lookups return null
 * rather than throwing: by index when out of range, and in find when nothing matches. find returns
 * the first entry whose version name is of the same type as the one given.
 */
package com.lannera.upgrade.treadmill;

import com.lannera.version.iVersionName;

import java.util.ArrayList;

public class VersionInfos {

	private ArrayList<VersionInfo> version_list;

	private static VersionInfos gVersionInfos = null;
	/**
	 * Synchronized, so two threads calling first at once still get one shared list; the public
	 * constructor still allows separate lists.
	 */
	public static synchronized VersionInfos getInstance() {
		if (gVersionInfos == null) {
			gVersionInfos = new VersionInfos();
		}
		return gVersionInfos;
	}

	public VersionInfos() {
		version_list = new ArrayList<VersionInfo>();
	}

	public void printData() {
		for (int i = 0; i < getVersionCount(); i++) {
			VersionInfo vi = version_list.get(i);
			vi.printData();
		}
	}

	public void clear() {
		version_list.clear();
	}

	/**
	 * A null entry is skipped and reported as false, so the list never holds null.
	 */
	public boolean addVersion(VersionInfo vi) {
		boolean added = false;
		try {
			if (vi != null) {
				added = version_list.add(vi);
			}
		} catch (Exception e) {
		}
		return added;
	}

	/**
	 * Indexes outside 0..size-1 give null; for example, with 2 entries index 2 gives null.
	 */
	public VersionInfo getVersion(int index) {
		try {
			if (index >= 0 && index < version_list.size()) {
				return version_list.get(index);
			}
		} catch (Exception e) {
		}

		return null;
	}
	
	public VersionInfo find(iVersionName iv) {
		try {
			for (int i = 0; i < getVersionCount(); i++) {
				VersionInfo vi = version_list.get(i);
				
				if ( vi.name_version.isSameType(iv) ) {
					return vi;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}
	

	public int getVersionCount() {
		int i = 0;
		try {
			i = version_list.size();
		} catch (Exception e) {
		}
		return i;
	}

}
