package com.qihoo.haosou.resource;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Runs under a plain Application, so the app's own startup code is kept out of a check that only
 * reads resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

	/** Each numeric constant whose resource the app holds names that very resource. */
	@Test
	public void constantsMatchTheBuiltResourceTable() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String[][] groups = { { "DrawableIds", "drawable" }, { "StringIds", "string" },
				{ "IntegerIds", "integer" }, { "LayoutIds", "layout" }, { "ViewIds", "id" } };
		for (String[] group : groups) {
			// Loads each nested class of ResourceIds by name; getFields returns public fields
			// only.
			for (Field f : Class.forName(ResourceIds.class.getName() + "$" + group[0]).getFields()) {
				// getIdentifier returns 0 when com.qihoo.gaia has no resource of that name and
				// type. Such constants are skipped, so only resources that exist are checked.
				int id = res.getIdentifier(f.getName(), group[1], "com.qihoo.gaia");
				if (id != 0) {
					// f.getInt(null) requires a static int field. For example, a StringIds field
					// is compared with the id of the string of the same name, and the message
					// names the pair as "string/<field>".
					assertEquals(group[1] + "/" + f.getName(), f.getInt(null), id);
				}
			}
		}
	}
}
