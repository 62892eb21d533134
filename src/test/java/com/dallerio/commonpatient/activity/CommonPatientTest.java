/*
 * Walks the common-patient screens against the server with the seed user logged in: the list, the
 * add screen and the modify screen reached by clicking a row. Each successful save makes the
 * screen start a fresh list and finish itself, so the tests build a new list and wait for its row
 * count rather than reusing the old one. Helpers read rows by inflating them through the adapter,
 * set field text directly, then press the save button.
 */
package com.dallerio.commonpatient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonPatientTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
	}

	/** Opens the list and waits until it shows the given number of rows (the own row included). */
	private static CommonPatientListActivty openList(int rows) {
		CommonPatientListActivty list = Robolectric.buildActivity(CommonPatientListActivty.class).setup().get();
		ListView lv = list.findViewById(R.id.common_patient_list);
		// Waiting for the exact count means the list has loaded, the own row and any change just
		// saved included.
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == rows);
		return list;
	}

	/** The texts of a row as the adapter shows it: name, sex, ID number, phone. */
	private static String row(Activity list, int position) {
		ListView lv = list.findViewById(R.id.common_patient_list);
		// A null convertView makes the adapter build a fresh row for this position.
		View v = lv.getAdapter().getView(position, null, lv);
		return text(v, R.id.common_patient_name) + " " + text(v, R.id.common_patient_sex) + " "
				+ text(v, R.id.common_patient_idNo) + " " + text(v, R.id.common_mobel);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a row of the list and opens the modify screen it starts. */
	private static CommonPatientModifyActivity openRow(Activity list, int position) {
		ListView lv = list.findViewById(R.id.common_patient_list);
		// The position is also passed as the row id.
		lv.performItemClick(null, position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(CommonPatientModifyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CommonPatientModifyActivity.class, intent).setup().get();
	}

	/** Waits until the screen, having saved, opens the list anew and closes itself. */
	private static void waitForNewList(Activity screen) {
		// peekNextStartedActivity leaves the intent queued, so it can be taken and checked just
		// below.
		TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(CommonPatientListActivty.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// isFinishing shows the screen called finish after starting the new list.
		assertTrue(screen.isFinishing());
	}

	private static CommonPatientAddActivity openAdd(Activity list) {
		list.findViewById(R.id.add_common_patient).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(CommonPatientAddActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CommonPatientAddActivity.class, intent).setup().get();
	}

	private static void fillAdd(Activity add, String name, String idNo, String phone, String relationship, String pid) {
		type(add, R.id.common_add_patient_name_edit, name);
		type(add, R.id.common_add_patient_idNo_edit, idNo);
		type(add, R.id.common_add_patient_phone_edit, phone);
		type(add, R.id.common_add_patient_relationship_edit, relationship);
		type(add, R.id.common_add_patient_pid_edit, pid);
		// Checks run when the button is clicked; a refused entry shows a toast and starts nothing.
		add.findViewById(R.id.complete_common_patient).performClick();
	}

	@Test
	public void addTwoChangeOneDeleteTheOtherAndTheListShowsEachChange() {
		// 本人 first, then the seeded 李娜
		CommonPatientListActivty list = openList(2);
		// The own row comes first, each name followed by its relationship in parentheses.
		assertEquals("张伟(本人) 男 身份证: 110105198001011238 手机号: 13800000001", row(list, 0));
		assertEquals("李娜(亲属) 女 身份证: 110105198506152343 手机号: 13800000002", row(list, 1));

		CommonPatientAddActivity add = openAdd(list);
		fillAdd(add, "王芳", "31010419900303456X", "13900000003", "朋友", "P0003");
		TestSupport.waitForToast("添加成功!");
		waitForNewList(add);
		// The second patient is added from a fresh list of three rows, as after the first save.
		add = openAdd(openList(3));
		fillAdd(add, "赵磊", "440306199512120012", "13900000004", "亲属", "P0004");
		waitForNewList(add);
		list = openList(4);
		// New patients are appended in the order they were added, at positions 2 and 3.
		assertEquals("王芳(朋友) 女 身份证: 31010419900303456X 手机号: 13900000003", row(list, 2));
		assertEquals("赵磊(亲属) 男 身份证: 440306199512120012 手机号: 13900000004", row(list, 3));

		// The modify screen's title shows the name the patient had before editing.
		CommonPatientModifyActivity modify = openRow(list, 2);
		assertEquals("王芳", ((TextView) modify.findViewById(R.id.common_patient_modify_title_name)).getText().toString());
		type(modify, R.id.common_modify_patient_name_edit, "王芳芳");
		type(modify, R.id.common_modify_patient_phone_edit, "13911112222");
		type(modify, R.id.common_modify_patient_relationship_edit, "亲属");
		modify.findViewById(R.id.complete_common_patient).performClick();
		waitForNewList(modify);
		list = openList(4);
		// Name, phone and relationship changed; the ID number and the sex shown with it stay as
		// before.
		assertEquals("王芳芳(亲属) 女 身份证: 31010419900303456X 手机号: 13911112222", row(list, 2));

		modify = openRow(list, 3);
		// Deleting asks first; the positive button confirms it.
		modify.findViewById(R.id.delete_comm_patient).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("删除常用就诊人成功！");
		waitForNewList(modify);
		list = openList(3);
		// With the last row deleted the count falls back to 3 and the edited row is untouched.
		assertEquals("王芳芳(亲属) 女 身份证: 31010419900303456X 手机号: 13911112222", row(list, 2));
	}

	@Test
	public void theOwnRowCanNeitherBeSavedNorDeleted() {
		CommonPatientModifyActivity modify = openRow(openList(2), 0);
		// Both the delete and the save button are hidden for the own row.
		assertEquals(View.GONE, modify.findViewById(R.id.delete_comm_patient).getVisibility());
		assertEquals(View.GONE, modify.findViewById(R.id.complete_common_patient).getVisibility());
	}

	@Test
	public void anEmptyNameAnInvalidIdNumberAndAnUnknownCardAreRefused() {
		CommonPatientAddActivity add = openAdd(openList(2));
		// A name of a single space counts as empty.
		fillAdd(add, " ", "31010419900303456X", "13900000003", "朋友", "P0003");
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// last check digit wrong
		fillAdd(add, "王芳", "310104199003034561", "13900000003", "朋友", "P0003");
		assertEquals("身份证号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		// the replacement refuses a card the hospital does not know; the screen stays
		fillAdd(add, "王芳", "31010419900303456X", "13900000003", "朋友", "P9999");
		TestSupport.waitForToast("就诊号不存在，请核对后重新输入");
		assertNull(shadowOf(add).getNextStartedActivity());
		// Still two rows, so none of the refused entries was saved.
		openList(2);
	}
}
