/*
 * Drives MyQueueNumberActivity under Robolectric and reads its queue rows and its empty-state
 * message. The first test edits the seeded first entry of Reminders.queues and expects a click on
 * the refresh view to fetch and render the moved queue. The second test logs in a user without a
 * card, then one with a card but no queue, and checks which message stands in for the list.
 */
package com.dallerio.queuenum;

import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.queuenum.activity.MyQueueNumberActivity;
import com.velleVio.R;

import hospitalws.Reminders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyQueueNumberTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Returns "" while the message view is hidden, so asserting "" checks that the message is not
	 * shown, not that it is blank.
	 */
	private static String none(MyQueueNumberActivity queue) {
		TextView none = (TextView) queue.findViewById(R.id.queue_numRefresh_none);
		return none.getVisibility() == View.VISIBLE ? none.getText().toString() : "";
	}

	/**
	 * Passes no convertView, so the adapter builds a fresh row from its current data even if the
	 * ListView has not laid the row out yet.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void refreshingShowsTheQueueMovingOn() {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		MyQueueNumberActivity queue = Robolectric.buildActivity(MyQueueNumberActivity.class).setup().get();
		ListView list = (ListView) queue.findViewById(R.id.my_queuenum_list);
		waitUntil(() -> list.getCount() == 2);
		assertEquals("前面还有3人", row(list, 0, R.id.beforeQueueNum));

		// two more patients are called
		Reminders.queues.get(0).getAsJsonObject().addProperty("currentNum", 14);
		queue.findViewById(R.id.queue_numRefresh).performClick();
		// Waits on the row text rather than on the count, because the count stays at 2 and only
		// the text shows that the new answer arrived: 3 ahead at number 12 becomes 1 ahead at 14.
		waitUntil(() -> row(list, 0, R.id.beforeQueueNum).equals("前面还有1人"));
		assertEquals("当前叫号：14", row(list, 0, R.id.nowQueueNum));
		assertEquals("预计等待约8分钟", row(list, 0, R.id.waitTime));
		assertEquals("", none(queue));
	}

	@Test
	public void withoutACardOrAQueueItSaysSo() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "u2", "李娜", "13800000002", "110105198506152343", "", "654321");
		MyQueueNumberActivity noCard = Robolectric.buildActivity(MyQueueNumberActivity.class).setup().get();
		// No wait here, because the no-card message is expected as soon as setup returns.
		assertEquals("请先绑定就诊卡", none(noCard));

		TestSupport.login(RuntimeEnvironment.getApplication(), "u9", "赵磊", "13900000004", "440306199512120012", "P0004", "x");
		MyQueueNumberActivity noQueue = Robolectric.buildActivity(MyQueueNumberActivity.class).setup().get();
		// With a card on file the screen has to ask first, so the no-queue message is awaited.
		waitUntil(() -> none(noQueue).equals("暂无候诊排队"));
		assertTrue(((ListView) noQueue.findViewById(R.id.my_queuenum_list)).getCount() == 0);
	}
}
