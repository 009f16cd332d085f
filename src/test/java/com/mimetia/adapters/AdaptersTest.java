/*
 * Binds the colour, shape and drug list adapters to views and checks what each row shows. Rows are
 * made once with rows() and then tapped or bound again with getView. The checks therefore see the
 * state each adapter keeps between calls, such as its selected colour list or its highlighted
 * shape.
 */
package com.mimetia.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetia.BaseActivity;
import com.mimetia.R;
import com.mimetia.dto.ColorsList;
import com.mimetia.dto.DrugsList;
import com.mimetia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * JUnit makes a new test instance for each test, so every test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

	@Test
	public void colourGridMarksDrugColoursAndAtMostTwoTaps() {
		List<String> names = Arrays.asList(Utils.DRUG_COLOR);
		int white = names.indexOf("white"), blue = names.indexOf("blue"), black = names.indexOf("black");
		// The drug's colours arrive as a comma-separated string, and each name in it is marked and
		// listed in that order.
		ColorListAdapter adapter = new ColorListAdapter(activity, Utils.getColorList(activity), "white,blue");
		View[] rows = rows(adapter);
		assertMarked(rows, white, blue);
		assertEquals(Arrays.asList("white", "blue"), adapter.mSelectedList);

		// A third colour tap is ignored while two colours are selected.
		tap(rows[black]);
		assertMarked(rows, white, blue);
		assertEquals(2, adapter.mSelectedList.size());
		// Clearing both colours frees the selection, so black can then be picked alone.
		tap(rows[white]);
		tap(rows[blue]);
		tap(rows[black]);
		assertMarked(rows, black);
		assertEquals(Arrays.asList("black"), adapter.mSelectedList);

		// A repeated colour in the string is kept only once.
		adapter = new ColorListAdapter(activity, Utils.getColorList(activity), "white,white");
		assertMarked(rows(adapter), white);
		assertEquals(Arrays.asList("white"), adapter.mSelectedList);
	}

	@Test
	public void colourRowsKeepTheirMarkWhenBoundAgainOrRecycled() {
		List<String> names = Arrays.asList(Utils.DRUG_COLOR);
		int white = names.indexOf("white"), red = names.indexOf("red");
		// The empty part after the comma adds nothing, so only red is selected.
		ColorListAdapter adapter = new ColorListAdapter(activity, Utils.getColorList(activity), "red,");
		View[] rows = rows(adapter);
		adapter.getView(red, rows[red], null);
		assertMarked(rows, red);
		assertEquals(Arrays.asList("red"), adapter.mSelectedList);

		// Binding white into red's row clears the row's mark because white is not selected, but
		// the selection itself stays red.
		adapter.getView(white, rows[red], null);
		assertMarked(rows);
		assertEquals(Arrays.asList("red"), adapter.mSelectedList);
	}

	@Test
	public void shapeGridHighlightsDrugShapeThenTappedOne() {
		ArrayList<ColorsList> shapes = Utils.getShapesList(activity);
		int oval = 0;
		while (!shapes.get(oval).getcName().equals("oval"))
			oval++;
		// The drug shape Oval matches the list name oval despite its capital letter.
		ShapeListAdapter adapter = new ShapeListAdapter(activity, shapes, "Oval");
		View[] rows = rows(adapter);
		int select = Utils.getColor(activity, R.color.select);
		assertEquals(select, background(rows[oval]));
		assertFalse(select == background(rows[oval + 1]));
		assertEquals(select, background(adapter.getView(oval, rows[oval], null)));

		// Choosing another position moves the highlight there and off the drug's shape.
		adapter.updateAdapter(oval + 2);
		assertEquals(select, background(adapter.getView(oval + 2, rows[oval + 2], null)));
		assertFalse(select == background(adapter.getView(oval, rows[oval], null)));
	}

	@Test
	public void drugListCapitalizesImprintAndEncodesSpacesInImageUrl() {
		// Picasso's log records each URL it requests, which is how the encoding is checked; port 1
		// on the loopback address serves no image.
		Picasso.with(activity).setLoggingEnabled(true);
		ShadowLog.clear();
		View[] rows = rows(new DrugsListAdapter(activity, new ArrayList<>(Arrays.asList(
				new DrugsList("n", "s", "c", "sh", "au", true, "http://127.0.0.1:1/a b.png", "abc 12", "1", "g"),
				new DrugsList("n", "s", "c", "sh", "au", true, "http://127.0.0.1:1/c.png", "a", "2", "g")))));
		// Only the first letter is raised, so abc 12 becomes Abc 12, while a one-letter imprint
		// stays as it is.
		assertEquals("Abc 12", ((TextView) rows[0].findViewById(R.id.tv_drug_list_type)).getText().toString());
		assertEquals("a", ((TextView) rows[1].findViewById(R.id.tv_drug_list_type)).getText().toString());

		String logs = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Picasso"))
			logs += item.msg + "\n";
		assertTrue(logs, logs.contains("a%20b.png"));
		assertFalse(logs, logs.contains("a b.png"));
	}

	private View[] rows(BaseAdapter adapter) {
		GridView parent = new GridView(activity);
		// Each row is made with no view to reuse, so every row is a separate view that later taps
		// change.
		View[] rows = new View[adapter.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = adapter.getView(i, null, parent);
		return rows;
	}

	private static void tap(View row) {
		row.findViewById(R.id.iv_color).performClick();
	}

	private static void assertMarked(View[] rows, Integer... marked) {
		List<Integer> expected = Arrays.asList(marked);
		// A row counts as marked when its tick image has a drawable, and every other row must have
		// none. Calling with no positions therefore checks that nothing is marked.
		for (int i = 0; i < rows.length; i++)
			assertEquals("row " + i, expected.contains(i),
					((ImageView) rows[i].findViewById(R.id.iv_color_select)).getDrawable() != null);
	}

	private static int background(View row) {
		ColorDrawable background = (ColorDrawable) row.findViewById(R.id.iv_shape).getBackground();
		// A row with no background gives 0, while a background that is not a ColorDrawable throws
		// ClassCastException.
		return background == null ? 0 : background.getColor();
	}
}
