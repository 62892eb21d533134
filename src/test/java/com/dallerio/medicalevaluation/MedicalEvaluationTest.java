/*
 * Tests the visit rating feature end to end under Robolectric against the local service, with the
 * seed patient logged in. The unrated visit list opens a rating form. Submitting the form removes
 * the visit from the list, and the stored remark can be read back through the appointment record
 * screens. Other tests go through the form's validation order, a second rating the service
 * refuses, other patients' lists, switching patient from a popup, and a patient with nothing to
 * rate. The helpers build activities either from intents that earlier screens started or from
 * extras assembled by hand.
 */
package com.dallerio.medicalevaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.appointment.activity.AppointRecordActivity;
import com.dallerio.appointment.activity.RegistrationRecordDetailActivity;
import com.dallerio.medicalevaluation.activity.MedicalEvaluationActivity;
import com.dallerio.medicalevaluation.activity.MedicalEvaluationDetailActivity;
import com.dallerio.medicalevaluation.activity.RemarkInfo;
import com.dallerio.medicalevaluation.bean.NotRemarkClinic;
import com.dallerio.util.JsonUtils;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MedicalEvaluationTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
	}

	/** Opens the list of unrated visits and waits until the web service's answer shows. */
	private static MedicalEvaluationActivity openList(Intent intent) {
		MedicalEvaluationActivity list = Robolectric.buildActivity(MedicalEvaluationActivity.class, intent).setup().get();
		// The wait ends when the list is hidden, meaning the empty text or a failure is shown, or
		// when it has at least one row. A loaded list with zero rows would keep it waiting.
		TestSupport.waitUntil(() -> list.findViewById(R.id.medical_evaluation_list).getVisibility() != View.VISIBLE
				|| ((ListView) list.findViewById(R.id.medical_evaluation_list)).getAdapter().getCount() > 0);
		return list;
	}

	private static View row(MedicalEvaluationActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.medical_evaluation_list);
		return view.getAdapter().getView(position, null, view);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static MedicalEvaluationDetailActivity openDetail(String clinicJson) {
		Bundle extras = new Bundle();
		// The form takes the visit as a serializable NotRemarkClinic under the "NotRemarkClinic"
		// key. Only id and doctorCode are filled in, and the tests below need nothing more.
		extras.putSerializable("NotRemarkClinic", JsonUtils.fromJson(clinicJson, NotRemarkClinic.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalEvaluationDetailActivity.class);
		intent.putExtras(extras);
		return Robolectric.buildActivity(MedicalEvaluationDetailActivity.class, intent).setup().get();
	}

	private static RemarkInfo openRemark(String clinicId) {
		Bundle extras = new Bundle();
		// The clinic id is stored with putSerializable, not putString. A String is Serializable,
		// so the receiving screen can read it back either way.
		extras.putSerializable("clinicId", clinicId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkInfo.class);
		intent.putExtras(extras);
		return Robolectric.buildActivity(RemarkInfo.class, intent).setup().get();
	}

	/** The job: rate the paid visit; it leaves the list, and 预约记录 → the paid record → 就医评价 reads it back. */
	@Test
	public void ratingAVisitMovesItOutOfTheListAndTheRemarkReadsBack() {
		MedicalEvaluationActivity list = openList(null);
		assertEquals("P0001", ((TextView) list.findViewById(R.id.patient_bindingPid1)).getText().toString());
		assertEquals(1, ((ListView) list.findViewById(R.id.medical_evaluation_list)).getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("消化内科陈志强主任号", text(first, R.id.clinic_label_zhaojb));
		// The expected date is ten days before today, so the seed visit is dated relative to the
		// day the test runs.
		assertEquals(LocalDate.now().minusDays(10).toString(), text(first, R.id.visit_date_zhaojb));

		first.findViewById(R.id.pingjia_zhaojb).performClick();
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertEquals(MedicalEvaluationDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		MedicalEvaluationDetailActivity detail = Robolectric
				.buildActivity(MedicalEvaluationDetailActivity.class, toDetail).setup().get();
		// The phone field is already filled in from the logged-in user, so the submission below
		// passes the phone checks without typing.
		assertEquals("13800000001", ((EditText) detail.findViewById(R.id.phone_zhaojb)).getText().toString());
		((RatingBar) detail.findViewById(R.id.environment_zhaojb)).setRating(3);
		((RatingBar) detail.findViewById(R.id.tech_zhaojb)).setRating(5);
		((RatingBar) detail.findViewById(R.id.manner_zhaojb)).setRating(4);
		((EditText) detail.findViewById(R.id.comment_zhaojb)).setText("  候诊时间有点长，医生很耐心  ");
		detail.findViewById(R.id.commit_medical).performClick();
		TestSupport.waitForToast("评价成功");
		assertTrue(detail.isFinishing());

		// After finishing, the form starts the list again. Feeding that intent to openList shows
		// the reloaded list has emptied.
		Intent backToList = shadowOf(detail).getNextStartedActivity();
		assertEquals(MedicalEvaluationActivity.class.getName(), backToList.getComponent().getClassName());
		MedicalEvaluationActivity reloaded = openList(backToList);
		assertEquals(View.VISIBLE, reloaded.findViewById(R.id.medical_evaluation_null_text).getVisibility());

		AppointRecordActivity records = Robolectric.buildActivity(AppointRecordActivity.class).setup().get();
		ListView recordList = records.findViewById(R.id.appoint_records);
		// Position 2 counts the header row, so it is the paid record. The third argument is passed
		// through as the item id.
		TestSupport.waitUntil(() -> recordList.getAdapter().getCount() == 4); // header, returned, paid, footer
		recordList.performItemClick(null, 2, 1);
		RegistrationRecordDetailActivity paid = TestSupport.next(records, RegistrationRecordDetailActivity.class);
		paid.findViewById(R.id.jypj_btn).performClick();
		RemarkInfo remark = TestSupport.next(paid, RemarkInfo.class);
		TestSupport.waitUntil(() -> remark.findViewById(R.id.remark1).getVisibility() == View.VISIBLE);
		assertEquals("候诊时间有点长，医生很耐心", text(remark.findViewById(R.id.remark2), R.id.comment_remark));
		assertEquals("13800000001", text(remark.findViewById(R.id.remark3), R.id.phone_remark));
		// Ratings are whole stars, so an exact comparison with a delta of 0 is enough.
		assertEquals(3f, ((RatingBar) remark.findViewById(R.id.environment_remark)).getRating(), 0f);
		assertEquals(5f, ((RatingBar) remark.findViewById(R.id.tech_remark)).getRating(), 0f);
		assertEquals(4f, ((RatingBar) remark.findViewById(R.id.manner_remark)).getRating(), 0f);
		// The empty-remark view is hidden because this visit now has a remark.
		assertEquals(View.GONE, remark.findViewById(R.id.empty_remark).getVisibility());
	}

	/** The form's checks, in their order: phone present, phone of 11 digits, remark present, at most 250 characters. */
	@Test
	public void theFormRefusesWhatItsChecksReject() {
		MedicalEvaluationDetailActivity detail = openDetail("{\"id\":\"C0001\",\"doctorCode\":\"D003\"}");
		EditText phone = (EditText) detail.findViewById(R.id.phone_zhaojb);
		EditText comment = (EditText) detail.findViewById(R.id.comment_zhaojb);
		View commit = detail.findViewById(R.id.commit_medical);

		// Each step fixes the field the previous check rejected. Every toast therefore comes from
		// the next check in order: empty phone, then a malformed phone, then a blank comment, then
		// an overlong one.
		phone.setText("");
		comment.setText("很好");
		commit.performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("+8613800000");
		commit.performClick();
		assertEquals("手机号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000001");
		comment.setText("   ");
		commit.performClick();
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
		// new char[251] holds 251 NUL characters, and replace turns each one into the same visible
		// character. That gives one character over the 250 limit.
		comment.setText(new String(new char[251]).replace('\0', '好'));
		commit.performClick();
		assertEquals("评价过长", ShadowToast.getTextOfLatestToast());

		// nothing was sent: the visit is still unrated
		assertEquals(1, ((ListView) openList(null).findViewById(R.id.medical_evaluation_list)).getAdapter().getCount());
	}

	/** A visit rated already is refused by the service, and the screen shows its reason. */
	@Test
	public void aSecondRemarkOnTheSameVisitShowsTheServicesReason() {
		// The same visit is submitted twice. The first submit succeeds, and the second shows the
		// message the service returned instead of a fixed text.
		for (String expected : new String[] { "评价成功", "该次就诊已评价" }) {
			MedicalEvaluationDetailActivity detail = openDetail("{\"id\":\"C0001\",\"doctorCode\":\"D003\"}");
			((EditText) detail.findViewById(R.id.comment_zhaojb)).setText("不错");
			detail.findViewById(R.id.commit_medical).performClick();
			TestSupport.waitForToast(expected);
		}
	}

	/** Another patient lists her own paid visit, which has no remark to show yet. */
	@Test
	public void anotherPatientsUnratedVisitHasNoRemarkToShow() {
		// Signs in a second patient with her own card, so the list and the remark belong to her
		// and not to the seed user.
		TestSupport.login(RuntimeEnvironment.getApplication(), "u2", "李娜", "13800000002", "110105198506152343",
				"P0002", "654321");
		MedicalEvaluationActivity list = openList(null);
		assertEquals(1, ((ListView) list.findViewById(R.id.medical_evaluation_list)).getAdapter().getCount());
		assertEquals("妇科周敏副主任号", text(row(list, 0), R.id.clinic_label_zhaojb));
		// The remark screen opened for her unrated visit shows only the empty view. Both remark
		// sections stay GONE.
		RemarkInfo remark = openRemark("C0003");
		TestSupport.waitUntil(() -> remark.findViewById(R.id.empty_remark).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, remark.findViewById(R.id.remark1).getVisibility());
		assertEquals(View.GONE, remark.findViewById(R.id.remark2).getVisibility());
	}

	/** Another patient picked from the popup: the list view hears of the emptied list, then lists her visit. */
	@Test
	public void pickingAnotherPatientListsHerVisitWithNotice() {
		MedicalEvaluationActivity list = openList(null);
		ListView view = (ListView) list.findViewById(R.id.medical_evaluation_list);
		assertEquals(1, view.getAdapter().getCount());
		list.findViewById(R.id.patient_name1).performClick();
		// The patient picker is a PopupWindow, reached through Robolectric's latest popup and its
		// content view.
		ListView patients = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.inout_common_patient);
		// Both patients must be loaded before index 1 can be clicked.
		TestSupport.waitUntil(() -> patients.getAdapter().getCount() == 2);
		patients.performItemClick(null, 1, 1);
		// a count the list view has not been told of makes its next layout throw
		assertEquals(view.getAdapter().getCount(), view.getCount());
		TestSupport.waitUntil(() -> view.getAdapter().getCount() == 1);
		assertEquals("妇科周敏副主任号", text(row(list, 0), R.id.clinic_label_zhaojb));
	}

	/** A patient with no visits to rate sees the empty text instead of the list. */
	@Test
	public void aPatientWithoutVisitsSeesTheEmptyText() {
		// Signs in a patient who has no visits at all.
		TestSupport.login(RuntimeEnvironment.getApplication(), "u4", "赵磊", "13900000004", "440306199512120012",
				"P0004", "123456");
		MedicalEvaluationActivity list = openList(null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.medical_evaluation_null_text).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.medical_evaluation_list).getVisibility());
		// The failure view stays GONE as well, which tells an empty answer apart from a failed
		// request.
		assertEquals(View.GONE, list.findViewById(R.id.fail_context).getVisibility());
	}
}
