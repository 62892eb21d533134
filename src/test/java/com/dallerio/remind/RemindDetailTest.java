/*
 * Exercises RemindDetailActivity by passing a semicolon-separated record to
 * MqttService.messageArrived. It then finds the notification whose content intent carries that
 * record as "contents" and opens the activity from that intent. Each test checks the text and
 * panels chosen for one record type, the screen each click leads to, and whether the seeded
 * message is marked read in Reminders. Records are either seeded ones looked up by id, or
 * hand-written strings that vary one field. clickAndWait takes each started intent off the
 * shadow's queue, so later calls only see new starts.
 */
package com.dallerio.remind;

import static com.dallerio.TestSupport.text;
import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.hospitalnav.activity.FloatNoActivity;
import com.dallerio.outp.activity.LabExamMasterDetailsActivity;
import com.dallerio.outp.activity.LabTestMasterDetailsActivity;
import com.dallerio.outp.bean.LabExamMasterBean;
import com.dallerio.outp.bean.LabTestMasterBean;
import com.dallerio.pay.activity.PayOutpListActivity;
import com.dallerio.queuenum.activity.MyQueueNumberActivity;
import com.dallerio.remind.activity.ExamRemindActivity;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.dallerio.service.MqttService;
import com.velleVio.R;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import hospitalws.Reminders;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemindDetailTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
	}

	/** Pushes a record as the hospital does and opens the reminder from the notification it makes. */
	private static RemindDetailActivity open(String contents, String title) {
		// A fresh service per call, with topic "P0001" given as the card the record belongs to.
		MqttService push = Robolectric.setupService(MqttService.class);
		try {
			push.messageArrived("P0001", new MqttMessage(contents.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Wraps the checked exception so the tests using open need no throws clause.
			throw new AssertionError(e);
		}
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Intent intent = null;
		// Scans every notification posted so far and keeps the last one whose intent carries these
		// exact contents. That way a notification from an earlier open in the same test is not
		// picked up.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			if (contents.equals(opens.getStringExtra("contents"))) {
				intent = opens;
			}
		}
		RemindDetailActivity activity = Robolectric.buildActivity(RemindDetailActivity.class, intent).setup().get();
		// The title is awaited, not asserted, because the activity is expected to fill it in after
		// setup returns.
		waitUntil(() -> title.equals(text(activity, R.id.title)));
		return activity;
	}

	private static RemindDetailActivity openSeed(String messageId, String title) {
		// Seeded records come from Reminders by message id, so these tests use the same text the
		// server holds for that id.
		return open(Reminders.message(messageId).get("contents").getAsString(), title);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean read(String messageId) {
		// Reads the "read" flag straight from the seeded message, so tests can see whether opening
		// the reminder marked it.
		return Reminders.message(messageId).get("read").getAsBoolean();
	}

	private static Intent clickAndWait(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// peek waits without consuming the intent, and the following getNextStartedActivity then
		// takes it off the queue.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aQueueReminderIsMarkedReadAndLeadsToTheQueueNumber() {
		RemindDetailActivity remind = openSeed("M0001", "候诊排队提醒");
		assertTrue(text(remind, R.id.dept_site).startsWith("张伟您好，您已进入候诊排队"));
		// Only the opened message is marked: M0001 becomes read while M0101 stays unread.
		waitUntil(() -> read("M0001"));
		assertFalse(read("M0101"));
		assertTrue(shown(remind, R.id.introction));
		assertEquals("点击查看我的候诊排队", text(remind, R.id.click_text));

		Intent next = clickAndWait(remind, R.id.introction);
		assertEquals(MyQueueNumberActivity.class.getName(), next.getComponent().getClassName());
		MyQueueNumberActivity queue = Robolectric.buildActivity(MyQueueNumberActivity.class, next).setup().get();
		ListView list = (ListView) queue.findViewById(R.id.my_queuenum_list);
		// Row 0 shows 3 people ahead (number 15, now calling 12) and an expected 24-minute wait.
		// Row 1 has been called, so its ahead-count text becomes a call-in message instead.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("呼吸内科普通门诊　王建国", ((TextView) first.findViewById(R.id.queueInfo)).getText().toString());
		assertEquals("我的排队号：15", ((TextView) first.findViewById(R.id.registrationNum)).getText().toString());
		assertEquals("当前叫号：12", ((TextView) first.findViewById(R.id.nowQueueNum)).getText().toString());
		assertEquals("前面还有3人", ((TextView) first.findViewById(R.id.beforeQueueNum)).getText().toString());
		assertEquals("预计等待约24分钟", ((TextView) first.findViewById(R.id.waitTime)).getText().toString());
		View called = list.getAdapter().getView(1, null, list);
		assertEquals("已到您就诊，请进入诊室", ((TextView) called.findViewById(R.id.beforeQueueNum)).getText().toString());
	}

	@Test
	public void examAndLabReportRemindersOpenTheirReports() {
		RemindDetailActivity exam = openSeed("M0002", "腹部彩超报告已出");
		assertTrue(text(exam, R.id.dept_site).startsWith("张伟您好，您2025-06-03所做的腹部彩超检查报告已出"));
		assertTrue(shown(exam, R.id.navigation_image));
		Intent map = clickAndWait(exam, R.id.navigation_image);
		assertEquals(FloatNoActivity.class.getName(), map.getComponent().getClassName());
		// Only the end of the image path is checked, so whatever prefix comes before it does not
		// matter.
		assertTrue(map.getStringExtra("imagePaths").endsWith("/images/phone/menzhen/floor1.png"));
		Intent report = clickAndWait(exam, R.id.introction);
		assertEquals(LabExamMasterDetailsActivity.class.getName(), report.getComponent().getClassName());
		// The report screen gets the report as a serializable bean extra, so the fields are read
		// from the intent without opening that screen.
		LabExamMasterBean examBean = (LabExamMasterBean) report.getSerializableExtra("labExamMaster");
		assertEquals("E1002", examBean.getExaminationId());
		assertEquals("肝胆胰脾未见明显异常。", examBean.getDiagnosisViews());

		RemindDetailActivity lab = openSeed("M0003", "血常规报告已出");
		assertTrue(text(lab, R.id.dept_site).contains("血常规检验报告已出"));
		Intent labReport = clickAndWait(lab, R.id.introction);
		assertEquals(LabTestMasterDetailsActivity.class.getName(), labReport.getComponent().getClassName());
		LabTestMasterBean labBean = (LabTestMasterBean) labReport.getSerializableExtra("labTestMaster");
		assertEquals("L1001", labBean.getLabId());
		assertEquals("血常规", labBean.getTestName());
		// Both report reminders must end up read, awaited at the end so that neither open blocks
		// on it.
		waitUntil(() -> read("M0002") && read("M0003"));
	}

	@Test
	public void medicineWindowAndPaymentRemindersShowTheirFieldsAndLeadOn() {
		RemindDetailActivity window = openSeed("M0004", "取药窗口提醒");
		assertEquals("张伟您好，您在呼吸内科开具的药品已配好，请到门诊一楼药局3号窗口取药。", text(window, R.id.dept_site));
		assertTrue(text(window, R.id.remind_instruction).startsWith("温馨提示：持有“儿科门诊”收据"));
		assertFalse(shown(window, R.id.introction));
		// a window that is not a number is left out
		RemindDetailActivity noWindow = open("6;张伟;呼吸内科;西药;R1;A3", "取药窗口提醒");
		assertEquals("张伟您好，您在呼吸内科开具的药品已配好，请到门诊一楼药局窗口取药。", text(noWindow, R.id.dept_site));

		RemindDetailActivity pay = openSeed("M0005", "门诊缴费提醒");
		assertEquals("张伟您好，您在骨科专家门诊开具的检查治疗费用尚未缴纳，请及时缴费。", text(pay, R.id.dept_site));
		assertEquals("118.60", text(pay, R.id.amount));
		assertTrue(shown(pay, R.id.amount_item));
		assertEquals("立即付款", text(pay, R.id.click_text));
		// an exam fee adds the exam notice
		assertTrue(shown(pay, R.id.exam_remind_layout));
		// Both buttons are clicked on the same payment reminder. The exam-notice start is taken
		// first, so the bill-list intent that follows is the next one in the queue.
		Intent notice = clickAndWait(pay, R.id.exam_remind);
		assertEquals(ExamRemindActivity.class.getName(), notice.getComponent().getClassName());
		Intent bills = clickAndWait(pay, R.id.introction);
		assertEquals(PayOutpListActivity.class.getName(), bills.getComponent().getClassName());
		assertEquals("张伟", bills.getStringExtra("username"));

		// A type-7 lab fee with an empty field before M0102: no exam notice, the general payment
		// tip, and M0102 marked read afterwards.
		RemindDetailActivity labFee = open("7;李娜;自费;妇科普通门诊;检验费;15.00;;M0102", "门诊缴费提醒");
		assertFalse(shown(labFee, R.id.exam_remind_layout));
		assertEquals("温馨提示：门诊部一至四层均有挂号收款处，可就近缴费。", text(labFee, R.id.remind_instruction));
		waitUntil(() -> read("M0102"));
	}

	@Test
	public void examAppointmentPicksItsTextAndPanelByDepartment() {
		RemindDetailActivity ct = openSeed("M0007", "预约检查提醒");
		assertTrue(text(ct, R.id.dept_site).endsWith("请按预约时间到检查科室登记，取片时间见下方说明。"));
		assertTrue(shown(ct, R.id.infos));
		assertEquals("CT检查参考取片时间", text(ct, R.id.info_title));
		// the title folds the time table away and back
		ct.findViewById(R.id.info_title).performClick();
		assertFalse(shown(ct, R.id.info));
		ct.findViewById(R.id.info_title).performClick();
		assertTrue(shown(ct, R.id.info));

		// An electrocardiogram booking with the 心电图室 department gets the waiting-room sentence and
		// no time-table panel.
		RemindDetailActivity ecg = open("9;张伟;常规心电图;心电图室;E9", "预约检查提醒");
		assertEquals("张伟您好，您的常规心电图检查已预约，请按预约时间到检查室外等候。", text(ecg, R.id.dept_site));
		assertFalse(shown(ecg, R.id.infos));
	}

	@Test
	public void guideRemindersShowTheirNotices() {
		RemindDetailActivity blood = openSeed("M0006", "取检验报告单提醒");
		assertEquals("张伟您好，请到门诊二楼采血室做血常规检验，请排队采血。", text(blood, R.id.dept_site));
		assertEquals("门诊检验结果回报参考时限", text(blood, R.id.info_title));

		RemindDetailActivity examGuide = openSeed("M0009", "检查导诊提醒");
		assertTrue(text(examGuide, R.id.dept_site).contains("腰椎CT平扫检查（检查号E1003）请到门诊一楼CT室检查"));
		assertTrue(shown(examGuide, R.id.tips));
		// the tips open one at a time
		examGuide.findViewById(R.id.click_tip2).performClick();
		assertTrue(shown(examGuide, R.id.content_tip2));
		examGuide.findViewById(R.id.click_tip5).performClick();
		assertTrue(shown(examGuide, R.id.content_tip5));
		assertFalse(shown(examGuide, R.id.content_tip2));
		examGuide.findViewById(R.id.click_tip5).performClick();
		assertFalse(shown(examGuide, R.id.content_tip5));
	}

	@Test
	public void balanceAndVisitRemindersComputeWhatTheyShow() {
		RemindDetailActivity balance = openSeed("M0010", "住院缴费提醒");
		assertEquals("住院费余额：", text(balance, R.id.amount_text));
		assertEquals("-35.50", text(balance, R.id.amount));
		// A negative balance is drawn in the red colour resource, read back as the current text
		// colour.
		assertEquals(balance.getResources().getColor(R.color.red), ((TextView) balance.findViewById(R.id.amount)).getCurrentTextColor());

		LocalDate visit = LocalDate.of(2025, 3, 1); // a Saturday, the day before is in February
		// LocalDate's toString gives the ISO form 2025-03-01 that the record and the expected text
		// both use. The cancel deadline is 15:00 on the previous day, 2025-02-28, across the month
		// boundary.
		RemindDetailActivity booked = open("13;张伟;" + visit + ";骨科专家门诊;上午", "就诊提醒");
		assertEquals("张伟您已成功预约 \"骨科专家门诊\" 2025-03-01周六上午号源，请准时到医院就诊。"
				+ "如您不能按时就诊，请在就诊前一天2025-02-28 15:00前通过“我的挂号单”办理预约取消。",
				text(booked, R.id.remind_instruction));
		assertFalse(shown(booked, R.id.dept_site));
	}

	@Test
	public void aPrescriptionReminderLoadsTheVisitsDiagnosesAndDrugs() {
		RemindDetailActivity presc = openSeed("M0014", "处方提醒");
		assertEquals("患者姓名:张伟", text(presc, R.id.dept_site1));
		// The expected visit date is LocalDate.now(), so this check follows whatever day the test
		// runs on.
		assertEquals("挂号信息:呼吸内科-呼吸内科普通门诊" + LocalDate.now() + "上午", text(presc, R.id.dept_site3));
		// The cost line fills in only after a later load, so it is awaited before the totals and
		// list counts are checked.
		waitUntil(() -> text(presc, R.id.dept_site4).length() > 0);
		assertEquals("门诊费用:82.30元", text(presc, R.id.dept_site4));
		assertEquals("82.30元", text(presc, R.id.prescription_total_2));
		// the lists take in what was loaded
		assertEquals(1, ((ListView) presc.findViewById(R.id.disease_name_list_2)).getCount());
		assertEquals(2, ((ListView) presc.findViewById(R.id.outpmr_details_list_2)).getCount());
		assertEquals(1, ((ListView) presc.findViewById(R.id.zy_pres_list_2)).getCount());
		assertEquals("共2种药品", text(presc, R.id.pres_num_2));
		assertEquals("共1个处方", text(presc, R.id.zy_pres_num_2));
		assertTrue(shown(presc, R.id.context1_cf_2));
	}

	@Test
	public void aTypeWithoutTemplateSaysSoAndAnEmptyOneShowsAPlainTitle() {
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), RemindDetailActivity.class).putExtra("contents", "99;张伟");
		Robolectric.buildActivity(RemindDetailActivity.class, unknown).setup();
		// An unknown type 99 gives no detail screen, only a failure toast, which is why the
		// activity is not kept.
		TestSupport.waitForToast("获取消息内容失败，请重试！");

		Intent empty = new Intent(RuntimeEnvironment.getApplication(), RemindDetailActivity.class).putExtra("contents", ";;M0013");
		// An empty type field with id M0013 shows the plain title and no link, and still marks
		// M0013 read.
		RemindDetailActivity plain = Robolectric.buildActivity(RemindDetailActivity.class, empty).setup().get();
		assertEquals("提醒消息", text(plain, R.id.dept_site));
		assertFalse(shown(plain, R.id.introction));
		waitUntil(() -> read("M0013"));
	}

	@Test
	public void theExamNoticeOpensOneTipAtATime() {
		ExamRemindActivity notice = Robolectric.buildActivity(ExamRemindActivity.class).setup().get();
		// Every tip starts closed, and tip 9 replaces tip 1 the same way the guide reminder's tips
		// do.
		assertFalse(shown(notice, R.id.content_tip1));
		notice.findViewById(R.id.click_tip1).performClick();
		assertTrue(shown(notice, R.id.content_tip1));
		assertTrue(text(notice, R.id.content_tip1).contains("金属物品"));
		notice.findViewById(R.id.click_tip9).performClick();
		assertTrue(shown(notice, R.id.content_tip9));
		assertFalse(shown(notice, R.id.content_tip1));
		notice.findViewById(R.id.click_tip9).performClick();
		assertFalse(shown(notice, R.id.content_tip9));
	}
}
