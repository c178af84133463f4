/*
 * Measures and lays out a FlowLayout holding three equal children with 5-pixel margins at an exact
 * width of 250. The asserts check that the third child wraps onto a second line and that the line
 * heights add up.
 */
package com.fenvetra.android.alpha.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.MarginLayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	@Test
	public void wrapsOntoASecondLineAndMeasuresEveryLine() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlowLayout flow = new FlowLayout(activity, null);
		View[] children = new View[3];
		for (int i = 0; i < children.length; i++) {
			children[i] = new View(activity);
			MarginLayoutParams params = new MarginLayoutParams(100, 40);
			params.setMargins(5, 5, 5, 5);
			children[i].setLayoutParams(params);
			flow.addView(children[i]);
		}
		// each child takes 110 x 50 with its margins: two fit in 250, the third starts line 2
		flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The unspecified height lets the layout report its own height: two lines of 50 each.
		assertEquals(100, flow.getMeasuredHeight());
		flow.layout(0, 0, 250, flow.getMeasuredHeight());
		// The second child starts after the first child's 110, plus its own left margin of 5.
		assertEquals(115, children[1].getLeft());
		assertEquals(5, children[1].getTop());
		assertEquals(5, children[2].getLeft());
		// The third child's top is the first line's 50 plus its top margin of 5.
		assertEquals(55, children[2].getTop());
	}
}
