/*
 * Follows the department screens against the server: the department list, a department's doctor
 * list and a doctor's page with its clinic schedule, plus the empty doctor list and the checks
 * made before booking. Each screen is opened by building the intent the previous one started, and
 * every read waits first because the lists fill in after loading. The booking test reads a
 * laid-out child row of the schedule, which a ListView only creates for rows that fit on screen.
 */
package com.dallerio.department;

import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.appointment.activity.DoctorDetailInfoActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.department.activity.DepartmentListActivity;
import com.dallerio.department.activity.DoctorListActivity;
import com.dallerio.department.bean.DoctorSimpleBean;
import com.dallerio.department.bean.HspDeptBaseinfoBean;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Departments and their doctors (DepartmentListActivity → DoctorListActivity → DoctorDetailInfoActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DepartmentTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void browsesTwoDepartmentsAndTheirDoctors() {
		DepartmentListActivity depts = Robolectric.buildActivity(DepartmentListActivity.class).setup().get();
		ListView list = depts.findViewById(R.id.department_list);
		// Six departments once loaded; the content view is shown only then.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals(View.VISIBLE, depts.findViewById(R.id.department_content).getVisibility());
		assertEquals("心血管内科", ((HspDeptBaseinfoBean) list.getAdapter().getItem(0)).getDeptname());

		// The first department's doctors, in the order the list shows them.
		assertEquals(List.of("王建国", "刘晓梅"), doctorsOf(depts, list, 0, "心血管内科"));
		DoctorListActivity digestive = openDoctors(depts, list, 1);
		assertEquals(List.of("陈志强"), names(digestive));

		ListView doctors = digestive.findViewById(R.id.doctor_list);
		doctors.performItemClick(null, 0, 0);
		Intent detail = shadowOf(digestive).getNextStartedActivity();
		// The doctor page is told which doctor to show by a Serializable "doctorCode" extra, D003
		// for the only doctor of the second department.
		assertEquals("D003", detail.getExtras().getSerializable("doctorCode"));
		DoctorDetailInfoActivity doctor = Robolectric.buildActivity(DoctorDetailInfoActivity.class, detail).setup().get();
		ListView schedule = doctor.findViewById(R.id.clinic_list_detail);
		waitUntil(() -> schedule.getAdapter().getCount() == 1);
		assertEquals("陈志强", text(doctor, R.id.doctor_name_detail));
		assertEquals("擅长：胃肠疾病、消化内镜", text(doctor, R.id.good_at_txt_detail));
		// With one clinic in the schedule the empty text stays hidden.
		assertEquals(View.GONE, doctor.findViewById(R.id.clinic_item_empty_detail).getVisibility());
	}

	@Test
	public void departmentWithoutDoctorsShowsTheEmptyText() {
		// Builds the doctor list's intent directly, skipping the department list; department 0302
		// has no doctors.
		Intent intent = new Intent(app, DoctorListActivity.class).putExtra("deptCode", "0302").putExtra("deptName", "儿科");
		DoctorListActivity doctors = Robolectric.buildActivity(DoctorListActivity.class, intent).setup().get();
		waitUntil(() -> doctors.findViewById(R.id.empty_doctor_list).getVisibility() == View.VISIBLE);
		// The list itself is hidden while the empty text is shown.
		assertEquals(View.GONE, doctors.findViewById(R.id.doctor_list).getVisibility());
	}

	@Test
	public void bookingFromTheDoctorPageNeedsALoginAndABoundCard() {
		Intent intent = new Intent(app, DoctorDetailInfoActivity.class).putExtra("doctorCode", "D003");
		DoctorDetailInfoActivity doctor = Robolectric.buildActivity(DoctorDetailInfoActivity.class, intent).setup().get();
		ListView schedule = doctor.findViewById(R.id.clinic_list_detail);
		// getChildCount counts laid-out rows only, so this waits until the row and its button
		// exist as views.
		waitUntil(() -> schedule.getChildCount() == 1);
		View book = schedule.getChildAt(0).findViewById(R.id.guahao_btn_detail);

		// Nobody is logged in yet, since setUp does not log in here.
		book.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(doctor).getNextStartedActivity().getComponent().getClassName());
		assertEquals("您还未登录，请先登录后再操作", ShadowToast.getTextOfLatestToast());
		LoginActivity.setFROM(null); // static; the login screen started here is never used

		// Logged in now, but with an empty card number, so booking asks to bind a card instead.
		TestSupport.login(app, "u2", "李娜", "13800000002", "110105198506152343", "", "654321");
		book.performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("您还没有绑定就诊卡号,是否立即绑定?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The login intent was already taken above, so null here means the bind question started
		// nothing.
		assertEquals(null, shadowOf(doctor).getNextStartedActivity());
	}

	private List<String> doctorsOf(DepartmentListActivity depts, ListView list, int position, String deptName) {
		DoctorListActivity doctors = openDoctors(depts, list, position);
		assertEquals(deptName, text(doctors, R.id.title));
		return names(doctors);
	}

	private DoctorListActivity openDoctors(DepartmentListActivity depts, ListView list, int position) {
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(depts).getNextStartedActivity();
		DoctorListActivity doctors = Robolectric.buildActivity(DoctorListActivity.class, intent).setup().get();
		ListView doctorList = doctors.findViewById(R.id.doctor_list);
		// Waits for at least one doctor, so this helper only suits departments that have doctors.
		waitUntil(() -> doctorList.getAdapter().getCount() > 0);
		return doctors;
	}

	private static List<String> names(DoctorListActivity doctors) {
		ListView doctorList = doctors.findViewById(R.id.doctor_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < doctorList.getAdapter().getCount(); i++) {
			names.add(((DoctorSimpleBean) doctorList.getAdapter().getItem(i)).getName());
		}
		// Reading the names also checks the doctor list is shown.
		assertTrue(doctorList.getVisibility() == View.VISIBLE);
		return names;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
