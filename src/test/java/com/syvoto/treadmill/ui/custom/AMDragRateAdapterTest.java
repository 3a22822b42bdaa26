/*
 * Builds a formula unit of two pieces and checks that the adapter's row for the second piece shows
 * that piece's time, speed and slope, read from the TextViews of the inflated row.
 */
package com.syvoto.treadmill.ui.custom;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.data.FormulaPiece;
import com.lannera.data.FormulaUnit;
import com.syvoto.treadmill.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of a formula unit's pieces. */
@RunWith(RobolectricTestRunner.class)
public class AMDragRateAdapterTest {

	/**
	 * Fills only the three fields the row displays.
	 */
	private static FormulaPiece piece(int time, int speed, int slope) {
		FormulaPiece fp = new FormulaPiece();
		fp.Time = time;
		fp.Speed = speed;
		fp.Slope = slope;
		return fp;
	}

	@Test
	public void eachRowShowsItsOwnPiece() {
		FormulaUnit unit = new FormulaUnit();
		unit.addPiece(piece(60, 30, 0));
		unit.addPiece(piece(180, 50, 2));
		AMDragRateAdapter adapter = new AMDragRateAdapter(RuntimeEnvironment.getApplication(), unit);
		// A null view to reuse makes the adapter build a new row for position 1; its values differ
		// from piece 0, so a row showing the wrong piece fails.
		View row = adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
		assertEquals("180", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("50", ((TextView) row.findViewById(R.id.speed)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.slope)).getText().toString());
	}
}
