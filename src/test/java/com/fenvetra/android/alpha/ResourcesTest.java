package com.fenvetra.android.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void stringAndLayoutLoadThroughTheIdsOfRJava() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.fenvetra.android.alpha", context.getPackageName());
		assertEquals("app_label", context.getResources().getResourceEntryName(R.string.app_label));
		assertEquals(context.getString(R.string.app_label), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		View view = LayoutInflater.from(context).inflate(R.layout.about_item_view, null);
		assertTrue(view instanceof TextView);
	}
}
