/*
 * Checks iVersion's reading of versions.xml. Loaded from the external data path, the list must
 * hold two shipped models. Given a folder with a malformed file, iVersion and then iNewVersion
 * must each broadcast one error message.
 */
package com.lannera.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lannera.data.DataBroadcast;
import com.lannera.data.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The machine list holds the shipped models that pass the APK's version filter. */
@RunWith(RobolectricTestRunner.class)
public class iVersionTest {

	/**
	 * Gives each test a new empty folder, removed after it runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsShippedModels() {
		iVersion versions = new iVersion();
		versions.init(RuntimeEnvironment.getApplication(), DataManager.getExternalDataPath());
		ArrayList<String> list = versions.getList();
		assertTrue(list.toString(), list.contains("DK05AH"));
		assertTrue(list.toString(), list.contains("DK01A"));
	}

	/** The error messages broadcast so far. */
	private static ArrayList<String> errors(Application app) {
		ArrayList<String> errors = new ArrayList<String>();
		// Scans every broadcast sent so far, so the count grows across calls: 1 after iVersion, 2
		// after iNewVersion.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getIntExtra("msgtype", 0) == DataBroadcast.MSG_FITNESS_DATA_ERROR) {
				errors.add(i.getStringExtra("message"));
			}
		}
		return errors;
	}

	@Test
	public void aSyntaxErrorInVersionsXmlIsReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File root = tmp.newFolder();
		// The second entry closes 机型 while its inner element is still open, so the XML is
		// malformed.
		Files.write(new File(root, "versions.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<versions>\n"
				+ "\t<机型><顶康机型>DK05AH</顶康机型></机型>\n\t<机型><顶康机型>DK01A</机型>\n</versions>\n").getBytes(StandardCharsets.UTF_8));

		new iVersion().init(app, root.getPath());
		assertEquals(1, errors(app).size());
		assertTrue(errors(app).get(0), errors(app).get(0).startsWith("versions.xml format  error"));

		new iNewVersion().init(app, root.getPath());
		assertEquals(2, errors(app).size());
		assertTrue(errors(app).get(1), errors(app).get(1).startsWith("versions.xml format  error"));
	}
}
