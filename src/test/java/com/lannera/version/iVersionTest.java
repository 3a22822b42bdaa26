package com.lannera.version;

import static org.junit.Assert.assertTrue;

import com.lannera.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The machine list holds the shipped models that pass the APK's version filter. */
@RunWith(RobolectricTestRunner.class)
public class iVersionTest {

	@Test
	public void listsShippedModels() {
		iVersion versions = new iVersion();
		versions.init(RuntimeEnvironment.getApplication(), DataManager.getExternalDataPath());
		ArrayList<String> list = versions.getList();
		assertTrue(list.toString(), list.contains("DK05AH"));
		assertTrue(list.toString(), list.contains("DK01A"));
	}
}
