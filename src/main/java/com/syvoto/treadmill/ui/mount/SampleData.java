package com.syvoto.treadmill.ui.mount;

import java.util.ArrayList;

/**
 * One batch of entries for the mount screen's grid.
 */
public class SampleData {
	private static final int SAMPLE_DATA_ITEM_COUNT = 30;

	public static ArrayList<String> generateSampleData() {
		ArrayList<String> data = new ArrayList<String>(SAMPLE_DATA_ITEM_COUNT);
		for (int i = 0; i < SAMPLE_DATA_ITEM_COUNT; i++) {
			data.add("Item " + (i + 1));
		}
		return data;
	}
}
