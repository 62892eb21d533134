/*
 * Tests the outpatient record screens under Robolectric against the local service. The list opens
 * on the current month, a period button widens it, and a separate search screen narrows it by
 * doctor, dates or diagnosis, handing its answer back as an activity result. A row opens a details
 * activity that loads diagnoses, drugs, herbal prescriptions and the total, and a drug opens a
 * dialog with its details. The helpers wait for the list or its empty text to appear after each
 * query. Other tests cover a refused search, a patient with no visits and an unknown visit.
 */
package com.dallerio.outp.activity;

import static com.dallerio.TestSupport.text;
import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.velleVio.R;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutpMrTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The texts of one view in each row of a list. */
	private static String rows(ListView list, int id) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Joins the texts with commas and no leading comma. An empty list gives an empty
			// string, and a single row gives its text alone.
			texts.append(texts.length() == 0 ? "" : ",").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	/** Waits for the answer of the last query (initOutpMrList hides the list and the empty text meanwhile). */
	private static ListView loaded(OutpMrActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.outpmr_list);
		View empty = activity.findViewById(R.id.outp_show_text);
		// The list is returned even when the empty text is what appeared, so callers check its
		// count or rows themselves.
		waitUntil(() -> list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
		return list;
	}

	/** Fills in the search screen as the user does and hands its answer back to the list. */
	private static void search(OutpMrActivity activity, String doctor, String start, String end, String desc) {
		activity.findViewById(R.id.outp_to_search).performClick();
		// The search screen is started for a result, so its intent is taken from the for-result
		// queue.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SearchOutpMrActivity.class.getName(), started.getComponent().getClassName());
		SearchOutpMrActivity search = Robolectric.buildActivity(SearchOutpMrActivity.class, started).setup().get();
		((EditText) search.findViewById(R.id.outp_search_doctor)).setText(doctor);
		((EditText) search.findViewById(R.id.outp_search_start_date)).setText(start);
		((EditText) search.findViewById(R.id.outp_search_end_date)).setText(end);
		((EditText) search.findViewById(R.id.outp_search_desc)).setText(desc);
		search.findViewById(R.id.outp_search_button).performClick();
		// The search screen must finish with result code 20. The same code and its result intent
		// are then fed to the list's onActivityResult through receiveResult, which is what
		// triggers the new query.
		assertEquals(20, shadowOf(search).getResultCode());
		shadowOf(activity).receiveResult(started, 20, shadowOf(search).getResultIntent());
	}

	private static OutpMrDetailsFragmentActivity openRow(OutpMrActivity activity, int position) {
		ListView list = loaded(activity);
		// A null view is passed because the click listener only needs the position.
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return Robolectric.buildActivity(OutpMrDetailsFragmentActivity.class, intent).setup().get();
	}

	@Test
	public void boundPatientNarrowsHisVisitsAndReadsOne() throws Exception {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		OutpMrActivity activity = Robolectric.buildActivity(OutpMrActivity.class).setup().get();
		// 默认本月：只有今天的一次就诊
		assertEquals(LocalDate.now().toString(), rows(loaded(activity), R.id.visit_date));

		// The period button drops the current-month limit, so all four visits of this patient are
		// listed in the order shown.
		activity.findViewById(R.id.outp_current_all_search).performClick();
		ListView list = loaded(activity);
		assertEquals("王建国,陈静,王建国,李红", rows(list, R.id.doctor));

		// The window runs from 100 days back to yesterday, which leaves out today's visit and
		// keeps one older visit by this doctor.
		search(activity, "王建国", LocalDate.now().minusDays(100).toString(), LocalDate.now().minusDays(1).toString(), "");
		assertEquals("上呼吸道感染", rows(loaded(activity), R.id.diag_desc));
		// The end date is left empty and the start is 30 days back, so the open-ended window keeps
		// a different visit by the same doctor.
		search(activity, "王建国", LocalDate.now().minusDays(30).toString(), "", "");
		assertEquals("急性支气管炎", rows(loaded(activity), R.id.diag_desc));

		OutpMrDetailsFragmentActivity details = openRow(activity, 0);
		// The details screen receives the list's search arguments as a JSON string under
		// "searcharg", and they still include the doctor filter.
		JSONObject arg = new JSONObject(details.getIntent().getStringExtra("searcharg"));
		assertEquals("王建国", arg.getString("outSearchdoctor"));
		ListView diseases = (ListView) details.findViewById(R.id.disease_name_list);
		waitUntil(() -> diseases.getAdapter().getCount() == 1);
		assertEquals("急性支气管炎", rows(diseases, R.id.disease_name));
		assertEquals("咳嗽、咳痰三天，无发热", text(details, R.id.diag_desc));

		ListView drugs = (ListView) details.findViewById(R.id.outpmr_details_list);
		waitUntil(() -> drugs.getAdapter().getCount() == 2);
		assertEquals("阿莫西林胶囊,复方甘草口服溶液", rows(drugs, R.id.drugName));
		assertEquals("共2种药品", text(details, R.id.pres_num));
		assertEquals("共1个处方", text(details, R.id.zy_pres_num));
		ListView herbs = (ListView) details.findViewById(R.id.zy_pres_list);
		View prescription = herbs.getAdapter().getView(0, null, herbs);
		// The one herbal prescription lists three entries in its own nested view group.
		assertEquals(3, ((android.view.ViewGroup) prescription.findViewById(R.id.zy_pres_details_list)).getChildCount());
		// 18.50 + 6.80 + 45.00 处方，另有 12.00 其他费用
		assertEquals("82.30元", text(details, R.id.prescription_total));

		drugs.performItemClick(null, 0, 0);
		// Clicking a drug row opens a dialog showing that drug's name and contraindication.
		Dialog spec = ShadowDialog.getLatestDialog();
		assertEquals("阿莫西林胶囊", ((TextView) spec.findViewById(R.id.drug_spec_title)).getText().toString());
		assertEquals("青霉素过敏者禁用", ((TextView) spec.findViewById(R.id.contraindication)).getText().toString());
	}

	/** The search's diagnosis narrows the list; a period button drops it again. */
	@Test
	public void diagnosisSearchNarrowsUntilAPeriodIsPicked() {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		OutpMrActivity activity = Robolectric.buildActivity(OutpMrActivity.class).setup().get();
		loaded(activity);
		// Only the diagnosis text is given, so doctor and dates place no limit.
		search(activity, "", "", "", "胃炎");
		assertEquals("陈静", rows(loaded(activity), R.id.doctor));

		// 没有其他费用时显示处方金额，没有中药处方
		OutpMrDetailsFragmentActivity details = openRow(activity, 0);
		// The total arrives after the details load, so the wait ends once the text is non-empty.
		waitUntil(() -> text(details, R.id.prescription_total).length() > 0);
		assertEquals("26.40元", text(details, R.id.prescription_total));
		assertEquals("共0个处方", text(details, R.id.zy_pres_num));

		// A period button replaces the searched query, so the diagnosis filter no longer applies
		// and all four visits return.
		activity.findViewById(R.id.outp_current_all_search).performClick();
		assertEquals(4, loaded(activity).getAdapter().getCount());
	}

	/** A period that ends before it starts is refused: the screen says the list failed. */
	@Test
	public void aRefusedSearchSaysTheListFailed() {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		OutpMrActivity activity = Robolectric.buildActivity(OutpMrActivity.class).setup().get();
		loaded(activity);
		// The end date is 30 days before the start, so the service refuses the query and the list
		// reports failure with a toast.
		search(activity, "", LocalDate.now().toString(), LocalDate.now().minusDays(30).toString(), "");
		TestSupport.waitForToast("获取患者就诊记录列表失败!");
	}

	@Test
	public void patientWithoutVisitsSeesTheEmptyState() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "u4", "赵磊", "13900000004", "440306199512120012",
				"P0004", "123456");
		OutpMrActivity activity = Robolectric.buildActivity(OutpMrActivity.class).setup().get();
		// The period button is pressed so that an empty answer cannot be put down to the
		// current-month default.
		activity.findViewById(R.id.outp_current_all_search).performClick();
		ListView list = loaded(activity);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.outp_show_text).getVisibility());
	}

	@Test
	public void unknownVisitShowsTheFailureOfBothPages() throws Exception {
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
		// A clinic id the service does not know makes both of the details page's queries fail.
		JSONObject arg = new JSONObject().put("pid", "P0001").put("outpClinicId", "19990101_1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutpMrDetailsFragmentActivity.class)
				.putExtra("searcharg", arg.toString());
		OutpMrDetailsFragmentActivity details = Robolectric.buildActivity(OutpMrDetailsFragmentActivity.class, intent)
				.setup().get();
		// Exactly two toasts are waited for, one from each failed query. Both lists stay empty.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(0, ((ListView) details.findViewById(R.id.disease_name_list)).getAdapter().getCount());
		assertEquals(0, ((ListView) details.findViewById(R.id.outpmr_details_list)).getAdapter().getCount());
	}
}
