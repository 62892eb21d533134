/*
 * Checks the report screen against the served data: a bound patient's exam and lab lists and their
 * detail screens, the empty state for a patient without reports, and that a patient picked in the
 * popup on one tab is also used by the other tab. Rows are read by asking each adapter for a fresh
 * view per position, so they are checked whether or not the ListView has laid them out. Every read
 * waits first, because the lists fill in after the screen is built.
 */
package com.dallerio.checkreport;

import static com.dallerio.TestSupport.text;
import static com.dallerio.TestSupport.next;
import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.checkreport.activity.CheckReportActivity;
import com.dallerio.outp.activity.LabExamMasterDetailsActivity;
import com.dallerio.outp.activity.LabTestMasterDetailsActivity;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckReportTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The texts of one view in each row of a list. */
	private static String rows(ListView list, int id) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row, so the text belongs to
			// position i and not to a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			// Comma-joined without a leading comma: two rows A and B give "A,B".
			texts.append(texts.length() == 0 ? "" : ",").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	private static CheckReportActivity open() {
		CheckReportActivity activity = Robolectric.buildActivity(CheckReportActivity.class).setup().get();
		// Both progress views gone is taken as both tabs having finished loading; the null check
		// keeps the condition from failing before the view exists.
		waitUntil(() -> activity.findViewById(R.id.exam_report_progress) != null
				&& activity.findViewById(R.id.exam_report_progress).getVisibility() == View.GONE
				&& activity.findViewById(R.id.lab_report_progress).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void boundPatientReadsHisExamAndLabReports() {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		CheckReportActivity activity = open();
		assertEquals("张伟", text(activity, R.id.reportcommon_patient_name));

		ListView exams = (ListView) activity.findViewById(R.id.exam_listview_id);
		assertEquals("胸部X线(DR),腹部彩超", rows(exams, R.id.examinationTypeName));
		// Position and id 1 pick the second exam row.
		exams.performItemClick(null, 1, 1);
		LabExamMasterDetailsActivity exam = next(activity, LabExamMasterDetailsActivity.class);
		assertEquals("腹部彩超", text(exam, R.id.exam_title_text));
		assertEquals("张伟", text(exam, R.id.name));
		assertEquals("45岁", text(exam, R.id.age));
		assertEquals("肝胆胰脾未见明显异常。", text(exam, R.id.diagnosisViews));

		// 第二页：检验报告单
		activity.findViewById(1).performClick();
		ListView labs = (ListView) activity.findViewById(R.id.lab_listview_id);
		assertEquals("血常规,肝功能", rows(labs, R.id.examinationTypeName));
		labs.performItemClick(null, 0, 0);
		LabTestMasterDetailsActivity lab = next(activity, LabTestMasterDetailsActivity.class);
		assertEquals("血常规", text(lab, R.id.lab_detail_title));
		assertEquals("静脉血", text(lab, R.id.specimen_name));
		ListView items = (ListView) lab.findViewById(R.id.item_list);
		// The items come in after the detail header, so the count is waited for before reading
		// them.
		waitUntil(() -> items.getAdapter().getCount() == 4);
		assertEquals("白细胞计数(WBC),红细胞计数(RBC),血红蛋白(HGB),血小板计数(PLT)", rows(items, R.id.item_name));
		assertEquals("11.2,4.85,146,230", rows(items, R.id.item_value));
	}

	@Test
	public void patientWithoutReportsSeesTheEmptyStateOfBothTabs() {
		// A user whose card has no reports on the server, as the empty lists below show.
		TestSupport.login(RuntimeEnvironment.getApplication(), "u4", "赵磊", "13900000004", "440306199512120012",
				"P0004", "123456");
		CheckReportActivity activity = open();
		assertEquals(0, ((ListView) activity.findViewById(R.id.exam_listview_id)).getAdapter().getCount());
		// The empty-state view of each tab is shown once its list comes back empty.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.exam_show_id).getVisibility());
		assertEquals(0, ((ListView) activity.findViewById(R.id.lab_listview_id)).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lab_show_id).getVisibility());
	}

	/** Picks the patient of that row in the patient popup of the current tab. */
	private static void choose(CheckReportActivity activity, int row) {
		activity.findViewById(R.id.reportcommon_patient_name).performClick();
		// The patient list sits inside the latest popup window the application has shown.
		ListView patients = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.inout_common_patient);
		// Waits for both patients, the own one and one relative, before clicking.
		waitUntil(() -> patients.getAdapter().getCount() == 2);
		patients.performItemClick(null, row, row);
	}

	/** A patient picked on one tab is the one the other tab lists when it is shown. */
	@Test
	public void thePatientPickedOnOneTabIsListedOnTheOther() {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		CheckReportActivity activity = open();
		ListView exams = (ListView) activity.findViewById(R.id.exam_listview_id);
		ListView labs = (ListView) activity.findViewById(R.id.lab_listview_id);

		choose(activity, 1); // 李娜 on the exam tab
		// Picking the second patient reloads the exam list to that patient's single exam.
		waitUntil(() -> "妇科彩超".equals(rows(exams, R.id.examinationTypeName)));
		activity.findViewById(1).performClick();
		waitUntil(() -> "尿常规".equals(rows(labs, R.id.examinationTypeName)));
		// The label now carries the second patient's card number.
		assertEquals("P0002", text(activity, R.id.reportcommon_common_patient_bindingPid));

		// Picked on the lab tab this time, to show the choice carries over in the other direction
		// too.
		choose(activity, 0); // 张伟 again, on the lab tab
		waitUntil(() -> "血常规,肝功能".equals(rows(labs, R.id.examinationTypeName)));
		activity.findViewById(0).performClick();
		waitUntil(() -> "胸部X线(DR),腹部彩超".equals(rows(exams, R.id.examinationTypeName)));
	}
}
