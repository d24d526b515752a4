/*
 * LoadMoreDataTask is run directly with a listener whose afterLoadMoreData sets a flag. Once the
 * flag is set, the items stored under 20 are read back and must be the ids that follow the last
 * one.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LevelSyncTest extends AppTestBase {

	@Test
	public void loadMoreStoresTheItemsAfterTheLastOne() throws Exception {
		// A one-element array lets the anonymous listener set a flag the test can read, because a
		// captured local must be effectively final.
		final boolean[] loaded = new boolean[1];
		new LoadMoreDataTask("", 102L, new UpdateAndLoadMoreInterface() {
			@Override
			public void afterUpdateData() {
			}

			@Override
			public void afterLoadMoreData() {
				loaded[0] = true;
			}
		}, RuntimeEnvironment.getApplication(), 20L, 10L, "0").execute();
		waitFor(() -> loaded[0]);
		List<Long> ids = new ArrayList<Long>();
		for (Item item : MousekeTools.getAllItems(20L))
			ids.add(item.getItemId());
		// With 102 given to the task, the stored ids are expected to be 103, 104 and 105, in the
		// order getAllItems returns them.
		assertEquals("[103, 104, 105]", ids.toString());
	}
}
