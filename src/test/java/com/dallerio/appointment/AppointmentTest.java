/*
 * Drives the appointment screens end to end under Robolectric against the server that
 * TestSupport.startServer brings up, with the seed user logged in before every test. Tests either
 * build an activity directly or follow the intent one screen starts into the next with
 * TestSupport.next, then check views, toasts, dialogs and popups after waitUntil has seen the
 * background work land. What the app sent is read back with received, which pulls the logged
 * requests out of HospitalServer's private static shared field by reflection. Within a test,
 * earlier steps change later screens: a booked last number then reads as full, and an unpaid
 * booking blocks the next one.
 */
package com.dallerio.appointment;

import static com.dallerio.TestSupport.text;
import static com.dallerio.TestSupport.next;
import static com.dallerio.TestSupport.waitForToast;
import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.appointment.activity.AppointDeptListActivity;
import com.dallerio.appointment.activity.AppointInstructionsActivity;
import com.dallerio.appointment.activity.AppointRecordActivity;
import com.dallerio.appointment.activity.ClinicActivity;
import com.dallerio.appointment.activity.DoctorDetailInfoActivity;
import com.dallerio.appointment.activity.RegistrationRecordDetailActivity;
import com.dallerio.appointment.activity.RegistrationRecordDetailBackNo;
import com.dallerio.appointment.activity.RegistrationRecordDetailNoPayActivity;
import com.dallerio.appointment.activity.RegistrationRecordInfoConfirmActivity;
import com.dallerio.appointment.activity.SearchActivity;
import com.dallerio.appointment.bean.ClinicBean;
import com.dallerio.appointment.bean.Scheduling;
import com.dallerio.util.JsonUtils;
import com.velleVio.R;

import hospitalws.HospitalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Booking an appointment, the records, the instructions and the search (seed: appointments.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppointmentTest {

	/**
	 * ISO yyyy-MM-dd text of the day after the run date, fixed once per class; scheduling() puts
	 * it in each schedule and the records test compares the booked visit time against it.
	 */
	private static final String TOMORROW = LocalDate.now().plusDays(1).toString();
	private Context app;

	@Before
	public void setUp() throws Exception {
		// The server comes up before the login, and the login supplies the patient the confirm
		// screen shows (张伟, P0001, male).
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		TestSupport.loginSeedUser(app);
	}

	@Test
	public void booksAnAppointmentSeesItUnpaidAndTriesToPay() {
		AppointInstructionsActivity instructions = Robolectric.buildActivity(AppointInstructionsActivity.class).setup().get();
		// The instructions arrive asynchronously, so agreeing before the text is in could race the
		// load.
		waitUntil(() -> text(instructions, R.id.instructions).startsWith("1、手机挂号实行实名制"));
		instructions.findViewById(R.id.agree).performClick();
		AppointDeptListActivity depts = next(instructions, AppointDeptListActivity.class);
		ListView big = depts.findViewById(R.id.big_dept_list);
		ListView small = depts.findViewById(R.id.small_dept_list);
		// Until the departments load, the sub-department list is empty; two rows means the first
		// big department's children are shown.
		waitUntil(() -> small.getAdapter().getCount() == 2);
		// Position 1 picks the second big department, whose children replace the list; clicking
		// position 0 restores the first before its first child, 心血管内科, is opened.
		big.performItemClick(null, 1, 1);
		waitUntil(() -> texts(small).equals(List.of("普通外科", "骨科")));
		big.performItemClick(null, 0, 0);
		small.performItemClick(null, 0, 0);

		ClinicActivity clinic = next(depts, ClinicActivity.class);
		ListView clinics = clinic.findViewById(R.id.clinic_list);
		// getChildCount counts only laid-out rows, which is why the class asks for a 1600dp-tall
		// screen: all three rows fit and rowTexts and slotButtons can reach them.
		waitUntil(() -> clinics.getChildCount() == 3);
		assertEquals("心血管内科", text(clinic, R.id.title));
		assertEquals(List.of("王建国", "刘晓梅", "心内科普通号"), rowTexts(clinics, R.id.doctor_name));
		// 王建国 tomorrow morning: the last number
		TextView last = slotButtons(clinics.getChildAt(0)).get(0);
		assertEquals("挂号", last.getText().toString());
		last.performClick();

		// The confirm screen fills the patient from the logged-in user and shows the schedule's
		// fee with 元 appended.
		RegistrationRecordInfoConfirmActivity confirm = next(clinic, RegistrationRecordInfoConfirmActivity.class);
		assertEquals("张伟", text(confirm, R.id.huanzhexingming_info));
		assertEquals("P0001", text(confirm, R.id.jiuzhenhao_info));
		assertEquals("王建国", text(confirm, R.id.yisheng_info));
		assertEquals("心内科王建国主任号", text(confirm, R.id.haobie_info));
		assertEquals("20.00元", text(confirm, R.id.guahaojine_info));
		confirm.findViewById(R.id.submit_guahao).performClick();
		// The pay-way popup only appears after the booking goes through, so by then the appoint
		// request is already in the server's log.
		PopupWindow payWay = waitForPopup();
		assertTrue(received("appoint").get(0).contains("\"userId\":\"u1\""));
		// Alipay (zhifubao_info) is the radio checked by default.
		assertEquals(R.id.zhifubao_info, ((RadioGroup) payWay.getContentView().findViewById(R.id.zhifufangshi_info)).getCheckedRadioButtonId());
		payWay.getContentView().findViewById(R.id.submit_pay).performClick();
		waitForToast("支付失败");

		AppointRecordActivity records = Robolectric.buildActivity(AppointRecordActivity.class).setup().get();
		ListView recordList = records.findViewById(R.id.appoint_records);
		// The adapter counts the header and footer too, so 5 means 3 records: the new booking plus
		// the seed user's two.
		waitUntil(() -> recordList.getAdapter().getCount() == 5); // header, 3 records, footer
		// Position 1 is the first record after the header, where the new booking appears.
		ClinicBean booked = (ClinicBean) recordList.getAdapter().getItem(1);
		assertEquals("心内科王建国主任号", booked.getCliniclabel());
		assertEquals(TOMORROW, booked.getVisittime());
		assertEquals("待缴费", ((TextView) recordList.getChildAt(1).findViewById(R.id.clinic_status)).getText().toString());

		recordList.performItemClick(null, 1, 0);
		// An unpaid (待缴费) record opens the no-pay detail screen rather than the paid or returned
		// one.
		RegistrationRecordDetailNoPayActivity unpaid = next(records, RegistrationRecordDetailNoPayActivity.class);
		assertEquals("心血管内科", text(unpaid, R.id.keshi));
		assertEquals("20.00元", text(unpaid, R.id.guahaojine));
		// Clears the toast of the first payment so that the next wait can only match the second
		// attempt.
		ShadowToast.reset();
		unpaid.findViewById(R.id.submit_pay).performClick();
		waitForToast("支付失败");

		// the schedule has no numbers left now
		ClinicActivity again = Robolectric.buildActivity(ClinicActivity.class, clinicIntent("0101", "心血管内科")).setup().get();
		ListView againList = again.findViewById(R.id.clinic_list);
		// A newly built screen re-reads the schedules; the number just booked was the last one, so
		// its button now reads 挂满.
		waitUntil(() -> againList.getChildCount() == 3);
		assertEquals("挂满", slotButtons(againList.getChildAt(0)).get(0).getText().toString());
	}

	@Test
	public void aScheduleWithNoNumbersLeftIsRefused() {
		ClinicActivity clinic = Robolectric.buildActivity(ClinicActivity.class, clinicIntent("0101", "心血管内科")).setup().get();
		ListView clinics = clinic.findViewById(R.id.clinic_list);
		waitUntil(() -> clinics.getChildCount() == 3);
		TextView full = slotButtons(clinics.getChildAt(1)).get(0); // 刘晓梅 tomorrow afternoon
		assertEquals("挂满", full.getText().toString());
		full.performClick();
		// A full slot's button starts no screen at all.
		assertNull(shadowOf(clinic).getNextStartedActivity());

		// booked from a screen opened before the last number went
		RegistrationRecordInfoConfirmActivity confirm = confirm(scheduling("心内科刘晓梅副主任号", "8.20", "下午"), "0101", "心血管内科");
		// scheduling() claims one number left, so the screen lets the booking through and it is
		// the server that refuses it.
		confirm.findViewById(R.id.submit_guahao).performClick();
		waitForToast("该号源已挂满");
	}

	@Test
	public void aSecondBookingWhileOneIsUnpaidOffersToPayTheFirst() {
		RegistrationRecordInfoConfirmActivity first = confirm(scheduling("消化内科普通号", "4.35", "上午"), "0102", "消化内科");
		first.findViewById(R.id.submit_guahao).performClick();
		// The pay popup is left open without paying, so this booking stays unpaid.
		waitForPopup();

		RegistrationRecordInfoConfirmActivity second = confirm(scheduling("心内科普通号", "4.35", "下午"), "0101", "心血管内科");
		second.findViewById(R.id.submit_guahao).performClick();
		// With one booking unpaid, the second submit brings up an alert instead of the pay popup.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("您有未支付的挂号费，是否支付？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted on the main thread before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pay = shadowOf(second).getNextStartedActivity();
		assertEquals(RegistrationRecordDetailNoPayActivity.class.getName(), pay.getComponent().getClassName());
		ClinicBean unpaid = (ClinicBean) pay.getExtras().getSerializable("clinicBean");
		assertEquals("消化内科普通号", unpaid.getCliniclabel());
		// R0004 is the local index the server gave the first booking; the bean handed on is that
		// booking, not the second.
		assertEquals("R0004", unpaid.getCliniclocalindex());
	}

	@Test
	public void theConfirmScreenChecksThePatient() {
		RegistrationRecordInfoConfirmActivity gyn = confirm(scheduling("妇科周敏副主任号", "8.20", "上午"), "0301", "妇科");
		gyn.findViewById(R.id.submit_guahao).performClick();
		// The sex check needs no request, so the toast is already there without waiting; the seed
		// user is male and the label is a 妇科 one.
		assertEquals("您是男性，不能挂妇科的号", ShadowToast.getTextOfLatestToast());
		// 李娜 by hand, first with an old 15-digit ID, whose last digit gives the sex
		((EditText) gyn.findViewById(R.id.huanzhexingming_info)).setText("李娜");
		((EditText) gyn.findViewById(R.id.shenfenzhenghao_info)).setText("110105850615234");
		((EditText) gyn.findViewById(R.id.jiuzhenhao_info)).setText("P0002");
		gyn.findViewById(R.id.submit_guahao).performClick();
		waitForToast("就诊人信息不匹配,请重新填写");
		// After the refusal no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((EditText) gyn.findViewById(R.id.shenfenzhenghao_info)).setText("110105198506152343");
		gyn.findViewById(R.id.submit_guahao).performClick();
		// With the 18-digit ID the details match, and the booking goes out under the typed card
		// P0002.
		waitUntil(() -> received("appoint").size() == 1);
		assertTrue(received("appoint").get(0).contains("\"patientId\":\"P0002\""));

		RegistrationRecordInfoConfirmActivity confirm = confirm(scheduling("消化内科普通号", "4.35", "上午"), "0102", "消化内科");
		EditText card = confirm.findViewById(R.id.jiuzhenhao_info);
		card.setText("P0002");
		confirm.findViewById(R.id.submit_guahao).performClick();
		// P0002 is a real card but not the logged-in user's, so it is refused as a mismatch; P0099
		// is no card at all.
		waitForToast("就诊人信息不匹配,请重新填写");
		card.setText("P0099");
		confirm.findViewById(R.id.submit_guahao).performClick();
		waitForToast("就诊人不存在!");
		card.setText("");
		confirm.findViewById(R.id.submit_guahao).performClick();
		// An empty card is caught on the spot, before anything is sent, so no wait is needed.
		assertEquals("请填写就诊号", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// no ID stored for the account: the one typed is checked
		TestSupport.login(app, "u1", "张伟", "13800000001", "", "P0001", "123456");
		// Logged in again with an empty ID, so the check uses the ID typed on the screen; the
		// count then reaches 2 because the 妇科 booking above was the first.
		RegistrationRecordInfoConfirmActivity noId = confirm(scheduling("消化内科普通号", "4.35", "上午"), "0102", "消化内科");
		((EditText) noId.findViewById(R.id.shenfenzhenghao_info)).setText("110105198001011238");
		noId.findViewById(R.id.submit_guahao).performClick();
		waitUntil(() -> received("appoint").size() == 2);
	}

	@Test
	public void aLabelRowOpensTheSchedulesOfItsLabel() {
		ClinicActivity clinic = Robolectric.buildActivity(ClinicActivity.class, clinicIntent("0101", "心血管内科")).setup().get();
		ListView clinics = clinic.findViewById(R.id.clinic_list);
		waitUntil(() -> clinics.getChildCount() == 3);
		// Row 2 is the general label row 心内科普通号, not a doctor; its detail button opens the same
		// detail screen with the label's schedules.
		clinics.getChildAt(2).findViewById(R.id.doctor_detail_btn).performClick();
		DoctorDetailInfoActivity label = next(clinic, DoctorDetailInfoActivity.class);
		ListView schedule = label.findViewById(R.id.clinic_list_detail);
		waitUntil(() -> schedule.getAdapter().getCount() == 1);
		assertEquals("号别介绍", text(label, R.id.title));
		assertEquals("心内科普通号", text(label, R.id.doctor_name_detail));
		assertEquals("4.35元", ((TextView) schedule.getChildAt(0).findViewById(R.id.clinic_fee_detail)).getText().toString());
	}

	@Test
	public void booksForACommonPatientAndListsHerRecords() {
		RegistrationRecordInfoConfirmActivity confirm = confirm(scheduling("妇科周敏副主任号", "8.20", "上午"), "0301", "妇科");
		// titarenguahao opens the chooser of the account's patients; position 1 is 李娜.
		confirm.findViewById(R.id.titarenguahao_info).performClick();
		PopupWindow patients = waitForPopup();
		ListView patientList = patients.getContentView().findViewById(R.id.patient_list);
		waitUntil(() -> patientList.getAdapter().getCount() == 2);
		patientList.performItemClick(null, 1, 1);
		assertEquals("李娜", text(confirm, R.id.huanzhexingming_info));
		assertEquals("P0002", text(confirm, R.id.jiuzhenhao_info));
		confirm.findViewById(R.id.submit_guahao).performClick();
		// Waiting for a popup other than the chooser is waiting for the pay popup that follows a
		// successful booking.
		waitUntil(() -> waitForPopup() != patients);

		AppointRecordActivity records = Robolectric.buildActivity(AppointRecordActivity.class).setup().get();
		ListView list = records.findViewById(R.id.appoint_records);
		// Header, the seed user's two records and footer.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		records.findViewById(R.id.appointRecordcommon_patient_name).performClick();
		ListView choose = waitForPopup().getContentView().findViewById(R.id.inout_common_patient);
		waitUntil(() -> choose.getAdapter().getCount() == 2);
		choose.performItemClick(null, 1, 1);
		// Her list holds the 妇科 booking just made (unpaid) and her earlier paid one; both rows
		// show the same label.
		waitUntil(() -> rowTexts(list, R.id.clinic_label).equals(List.of("妇科周敏副主任号", "妇科周敏副主任号")));
		assertEquals(List.of("待缴费", "已缴费"), rowTexts(list, R.id.clinic_status));
		// The records screen shows the chosen patient's card next to her name.
		assertEquals("P0002", text(records, R.id.appointRecordcommon_common_patient_bindingPid));
	}

	@Test
	public void recordsOpenEachKindAndFilterByStatus() {
		AppointRecordActivity records = Robolectric.buildActivity(AppointRecordActivity.class).setup().get();
		ListView list = records.findViewById(R.id.appoint_records);
		waitUntil(() -> list.getAdapter().getCount() == 4); // header, returned R0002, paid R0001, footer
		// The status text picks which detail screen a record opens.
		assertEquals(List.of("已退号", "已缴费"), rowTexts(list, R.id.clinic_status));

		// Position 2 is the paid record R0001, which opens the full detail screen with the pay
		// method and the evaluate button.
		list.performItemClick(null, 2, 1);
		RegistrationRecordDetailActivity paid = next(records, RegistrationRecordDetailActivity.class);
		assertEquals("支付宝", text(paid, R.id.zhifufangshi_y));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.jypj_btn).getVisibility());

		records.findViewById(R.id.appoint_backGh_search).performClick();
		// The returned-number filter leaves one record: header, R0002, footer.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 0);
		RegistrationRecordDetailBackNo returned = next(records, RegistrationRecordDetailBackNo.class);
		assertEquals("骨科", text(returned, R.id.keshi_back));
		assertEquals("微信", text(returned, R.id.zhifufangshi_back));

		records.findViewById(R.id.appoint_not_pay_search).performClick();
		// No record is unpaid, so the empty view replaces the list.
		waitUntil(() -> records.findViewById(R.id.empty_appoint).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void theRecordsAreThoseOfTheLastTabOrPatientChosen() {
		AppointRecordActivity records = Robolectric.buildActivity(AppointRecordActivity.class).setup().get();
		ListView list = records.findViewById(R.id.appoint_records);
		TextView more = records.findViewById(R.id.drop_down_list_footer_button);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		records.findViewById(R.id.appoint_backGh_search).performClick();
		records.findViewById(R.id.appoint_not_pay_search).performClick();
		waitUntil(() -> records.findViewById(R.id.empty_appoint).getVisibility() == View.VISIBLE
				|| list.getVisibility() == View.VISIBLE);
		// Two tabs tapped before the first answer arrives: only the last tab chosen counts, so the
		// list stays hidden even though the returned tab has a record.
		assertEquals(View.GONE, list.getVisibility());

		records.findViewById(R.id.outp_current_all_search).performClick();
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
		more.performClick();
		// The footer text going back to 加载更多 marks the end of the load started by the tap.
		waitUntil(() -> "加载更多".equals(more.getText().toString()));
		records.findViewById(R.id.appointRecordcommon_patient_name).performClick();
		ListView choose = waitForPopup().getContentView().findViewById(R.id.inout_common_patient);
		waitUntil(() -> choose.getAdapter().getCount() == 2);
		choose.performItemClick(null, 1, 1);
		tap(list.getChildAt(2)); // the rows shown until her list comes
		// Only her one seed record replaces the account's list.
		waitUntil(() -> rowTexts(list, R.id.clinic_label).equals(List.of("妇科周敏副主任号")));
		more.performClick();
		waitUntil(() -> "加载更多".equals(more.getText().toString()));
		List<String> pages = received("MyClinic");
		// The last page request after switching patients asks for page 2: the all tab had already
		// loaded page 2, so the page count started over for her instead of reaching 3.
		assertTrue(pages.get(pages.size() - 1).contains("\"currentPage\":2"));
	}

	@Test
	public void searchFindsDepartmentsAndDoctorsByPartOfTheName() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView results = search.findViewById(R.id.search_list);
		EditText key = search.findViewById(R.id.search_editText);

		key.setText("内科");
		search.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> results.getChildCount() == 2);
		// Matching is on part of the name: 内科 finds both departments whose name contains it.
		assertEquals(List.of("心血管内科", "消化内科"), rowTexts(results, R.id.search_name));

		key.setText("建");
		search.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> rowTexts(results, R.id.search_name).equals(List.of("王建国", "吴建华")));
		results.performItemClick(null, 0, 0);
		Intent doctor = shadowOf(search).getNextStartedActivity();
		assertEquals(DoctorDetailInfoActivity.class.getName(), doctor.getComponent().getClassName());
		// A doctor result starts the doctor detail screen with the doctor's code as a serializable
		// extra.
		assertEquals("D001", doctor.getExtras().getSerializable("doctorCode"));

		key.setText("眼科");
		search.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> search.findViewById(R.id.search_text).getVisibility() == View.VISIBLE);
		// With nothing found, search_text is shown and the list is empty.
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void unionPaySendsTheFeeRoundedToFen() {
		RegistrationRecordInfoConfirmActivity confirm = confirm(scheduling("消化内科普通号", "4.35", "上午"), "0102", "消化内科");
		confirm.findViewById(R.id.submit_guahao).performClick();
		PopupWindow payWay = waitForPopup();
		((RadioGroup) payWay.getContentView().findViewById(R.id.zhifufangshi_info)).check(R.id.yinlian_info);
		payWay.getContentView().findViewById(R.id.submit_pay).performClick();
		waitUntil(() -> unionPayAmounts().size() == 1);

		ClinicBean bean = new ClinicBean();
		bean.setCliniclocalindex("R0001");
		bean.setCliniclocalregistfee("8.20");
		bean.setVisittime(TOMORROW);
		// The creation time is set to now, in the same pattern as the server's records.
		bean.setCliniccreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		Intent intent = new Intent(app, RegistrationRecordDetailNoPayActivity.class).putExtra("clinicBean", bean);
		RegistrationRecordDetailNoPayActivity unpaid = Robolectric.buildActivity(RegistrationRecordDetailNoPayActivity.class, intent).setup().get();
		((RadioGroup) unpaid.findViewById(R.id.zhifufangshi)).check(R.id.yinlian);
		unpaid.findViewById(R.id.submit_pay).performClick();
		// the plugin stand-in is never installed: nothing is paid
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "完成购买需要安装银联支付控件，是否安装？".equals(shadowOf((AlertDialog) d).getMessage())).count() == 2);
		// Both orders carry the fee in fen as whole-number text: 4.35 yuan becomes 435 and 8.20
		// becomes 820.
		assertEquals(List.of("435", "820"), unionPayAmounts());
	}

	// ---- helpers ----

	/** The amounts (fen) of the UnionPay orders the pay server received. */
	private static List<String> unionPayAmounts() {
		// Parses each logged UnionPay order body as JSON and takes its txnAmt; any parse failure
		// is turned into an AssertionError so the test fails rather than throwing a checked
		// exception.
		List<String> amounts = new ArrayList<>();
		try {
			for (String request : received("appConsumeAction.do")) {
				amounts.add(new JSONObject(request).getString("txnAmt"));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return amounts;
	}

	/** The requests of a method that reached the web-service replacement, in order. */
	private static List<String> received(String method) {
		List<String> requests = new ArrayList<>();
		try {
			// HospitalServer keeps its instance in a private static field named shared; reading it
			// by reflection gives its list of received requests.
			Field shared = HospitalServer.class.getDeclaredField("shared");
			shared.setAccessible(true);
			for (String request : ((HospitalServer) shared.get(null)).received) {
				// Entries are the method name, a space and the body; the space keeps appoint from
				// matching a longer name that starts with it, and substring drops both, so appoint
				// {...} becomes {...}.
				if (request.startsWith(method + " ")) {
					requests.add(request.substring(method.length() + 1));
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return requests;
	}

	/** A finger's tap on a view of the screen. */
	private static void tap(View view) {
		// Sends a real down and up through the window root at 5px inside the view's top-left
		// corner, so the list's own touch handling runs, unlike performItemClick.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		// Both events share the down time; the up comes 50ms later, short enough to count as a
		// tap.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
	}

	private static Intent clinicIntent(String deptCode, String deptName) {
		// Opens the clinic list straight away with the department code and name it is started
		// with.
		return new Intent(RuntimeEnvironment.getApplication(), ClinicActivity.class).putExtra("deptCode", deptCode)
				.putExtra("deptName", deptName);
	}

	/** A schedule of tomorrow as the clinic screens pass it on. */
	private static Scheduling scheduling(String label, String fee, String timeDesc) {
		// Built from JSON so the fields map as they do from the server; num is 1, so every screen
		// fed this schedule believes one number is left.
		return JsonUtils.fromJson("{\"clinic_date\":\"" + TOMORROW + "\",\"time_desc\":\"" + timeDesc + "\",\"clinic_label\":\""
				+ label + "\",\"fee\":\"" + fee + "\",\"num\":\"1\",\"type\":\"1\"}", Scheduling.class);
	}

	private RegistrationRecordInfoConfirmActivity confirm(Scheduling scheduling, String deptCode, String deptName) {
		// Empty doctor name and code, so the label, fee, time and department come only from the
		// arguments.
		Intent intent = new Intent(app, RegistrationRecordInfoConfirmActivity.class).putExtra("deptCode", deptCode)
				.putExtra("deptName", deptName).putExtra("doctorName", "").putExtra("doctorCode", "")
				.putExtra("scheduling", scheduling);
		return Robolectric.buildActivity(RegistrationRecordInfoConfirmActivity.class, intent).setup().get();
	}

	private static PopupWindow waitForPopup() {
		// Waits until the latest popup both exists and is showing, then returns that popup; at 240
		// the same call sits inside waitUntil to see a newer popup replace the chooser.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of the view id in each shown row of the list. */
	private static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Rows without the id, such as the header and footer of the records list, are skipped:
		// header, two records and footer give two texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			if (view != null) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/** The texts of the rows of a list whose rows are a single text. */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Assumes each row is a ViewGroup whose first child is the TextView; any other row
			// layout throws ClassCastException.
			texts.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
		}
		return texts;
	}

	/** The 挂号/挂满 buttons of one doctor or label row of the clinic screen. */
	private static List<TextView> slotButtons(View row) {
		// Each clinic row holds its own nested list of slots, one 挂号 or 挂满 button per slot.
		ListView slots = row.findViewById(R.id.clinic_list_zjb);
		List<TextView> buttons = new ArrayList<>();
		for (int i = 0; i < slots.getChildCount(); i++) {
			buttons.add((TextView) slots.getChildAt(i).findViewById(R.id.guahao_btn));
		}
		// Fails with an assertion when a row has no slots, rather than with an index error at
		// get(0).
		assertTrue(buttons.size() > 0);
		return buttons;
	}
}
