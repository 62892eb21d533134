/*
 * Walks the self-check flow: a body part is chosen from a list, by touching the body picture or
 * from the home entry; then a symptom, then yes/no questions, then the advice result. The helpers
 * act as a user would, take the activity that the previous screen started, and wait for that
 * screen's data from the test server before reading its texts. The tests cover branching answers,
 * a symptom with no questions, a symptom with no stored result, a part with no symptoms, the front
 * and back pictures, sex switching kept across flings, and a web service address whose replies
 * cannot be parsed.
 */
package com.dallerio.smartexam.activity;

import static com.dallerio.TestSupport.text;
import static com.dallerio.TestSupport.next;
import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.util.PropertiesUtil;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SmartExamTest {

	@Before
	public void setUp() throws Exception {
		// Parts, symptoms, questions and results all come from this server, so it is started
		// before every test.
		TestSupport.startServer();
	}

	/** Waits for the list to load, then clicks the row with this text. */
	private static void clickRow(Activity activity, int listId, String name) {
		ListView list = (ListView) activity.findViewById(listId);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// getView with no recycled view builds a fresh row for any position, whether or not that
		// row is laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The body-part list and the symptoms list use different label ids, chosen by which
			// list is being searched.
			TextView label = (TextView) row.findViewById(listId == R.id.smart_lead_body_list
					? R.id.smart_exam_body_list_text : R.id.smart_exam_symptoms_list_text);
			if (name.equals(label.getText().toString())) {
				// Fires the list's item listener for position i with the freshly built row, as a
				// tap would.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Reached only when the loaded list has no row whose label equals the name exactly.
		throw new AssertionError("no row " + name);
	}

	private static SmartExamQuestionActivity questions(Activity symptoms, String symptom) {
		clickRow(symptoms, R.id.smart_lead_symptoms_list, symptom);
		SmartExamQuestionActivity question = next(symptoms, SmartExamQuestionActivity.class);
		// The title is the symptom followed by a fixed suffix, which confirms that the chosen
		// symptom was passed on.
		assertEquals(symptom + "分诊自测", text(question, R.id.title));
		// Waits for a non-empty question text. A symptom without questions never passes this wait,
		// so that test opens its question screen without this helper.
		waitUntil(() -> text(question, R.id.question_text).length() > 0);
		return question;
	}

	private static SmartExamResultActivity result(Activity question) {
		SmartExamResultActivity result = next(question, SmartExamResultActivity.class);
		// A non-empty advice text shows that the result has loaded.
		waitUntil(() -> text(result, R.id.medical_advice_text).length() > 0);
		return result;
	}

	/** Taps the body picture at these fractions of the display until the parts have loaded. */
	private static SmartExamSymptomsActivity touch(SmartExamBodyActivity body, double x, double y) {
		// The fractions are taken of the whole display, not of the image view. For example, 0.48
		// and 0.45 on a 1000 by 2000 display touch the point (480, 900).
		DisplayMetrics dm = body.getResources().getDisplayMetrics();
		MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				(float) (dm.widthPixels * x), (float) (dm.heightPixels * y), 0);
		// The up event is copied from the down event, so it lands on the same point.
		MotionEvent up = MotionEvent.obtain(down);
		up.setAction(MotionEvent.ACTION_UP);
		// Both events are sent again on every poll because touches do nothing until the parts have
		// loaded. The wait ends as soon as some screen has been started.
		waitUntil(() -> {
			body.onTouchEvent(down);
			body.onTouchEvent(up);
			// peek leaves the start request in place so that next() can take it below.
			return shadowOf(body).peekNextStartedActivity() != null;
		});
		SmartExamSymptomsActivity symptoms = next(body, SmartExamSymptomsActivity.class);
		// After next() has taken one start, none may remain, so a single tap must not have opened
		// a part twice.
		assertNull("one part per touch", shadowOf(body).getNextStartedActivity());
		return symptoms;
	}

	/** Flings across the screen at height y, from and to these fractions of its width. */
	private static void fling(Activity activity, double fromX, double toX, double y) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		long t = SystemClock.uptimeMillis();
		// Start, middle and end of the fling. For example, a fling from 0.48 to 0.1 passes through
		// 0.29 of the width.
		double[] xs = { fromX, (fromX + toX) / 2, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// All three events share down time t and are 10 ms apart. They go through
			// dispatchTouchEvent so that the activity's own gesture handling sees one gesture.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i],
					(float) (dm.widthPixels * xs[i]), (float) (dm.heightPixels * y), 0));
		}
	}

	/** Opens a screen while the web service answers nothing usable: its loading closes with the failure text. */
	private static void failing(Supplier<Activity> open) {
		// Swaps the /ws/ path of the configured URL for /images/. The finally block clears the
		// property even when an assertion fails, so the following screens use the real service
		// again.
		System.setProperty("WS_URL", PropertiesUtil.getProperty("WS_URL").replace("/ws/", "/images/"));
		try {
			// Cleared first, so the toast checked below can only come from this screen.
			ShadowToast.reset();
			open.get();
			// The latest dialog must be this screen's loading dialog; the cast fails if the screen
			// showed no ProgressDialog.
			ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitUntil(() -> !loading.isShowing());
			assertEquals("程序异常！", ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("WS_URL");
		}
	}

	@Test
	public void twoBodyPartsLeadThroughTheirQuestionsToDifferentResults() {
		// from the home entry: 头部 from the list of parts, "yes" to the first question
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The entry is the home layout's second child; the label check guards against the buttons
		// being reordered.
		Button entry = (Button) ((LinearLayout) home.findViewById(R.id.main_layout)).getChildAt(1);
		assertEquals("智能自诊", entry.getText().toString());
		entry.performClick();
		SmartExamActivity parts = next(home, SmartExamActivity.class);
		clickRow(parts, R.id.smart_lead_body_list, "头部");
		SmartExamSymptomsActivity symptoms = next(parts, SmartExamSymptomsActivity.class);
		assertEquals("头部", text(symptoms, R.id.body_part_name));
		SmartExamQuestionActivity question = questions(symptoms, "头痛");
		assertEquals("问题1", text(question, R.id.question_num));
		assertEquals("1、是否伴有发热？", text(question, R.id.question_text));
		// Yes to the first question ends this symptom's questions at once and opens the result.
		question.findViewById(R.id.true_btn).performClick();
		SmartExamResultActivity result = result(question);
		assertEquals("头痛伴发热，需排除颅内感染，请尽快就诊。", text(result, R.id.medical_advice_text));
		assertEquals("神经内科", text(result, R.id.recommend_dept1));
		assertEquals("感染科", text(result, R.id.recommend_dept2));
		assertEquals("急诊科", text(result, R.id.recommend_dept3));
		// Three departments are recommended, so the third row shows and the no-department notice
		// stays hidden.
		assertEquals(View.VISIBLE, result.findViewById(R.id.recommend_dept3_layout).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.medical_advice_empty_text).getVisibility());

		// 腹部 touched on the body picture, "no" then "yes": the second question decides
		SmartExamBodyActivity body = Robolectric.buildActivity(SmartExamBodyActivity.class).setup().get();
		// On the front view of the default picture, these fractions fall on the abdomen.
		symptoms = touch(body, 0.48, 0.45);
		assertEquals("腹部", text(symptoms, R.id.body_part_name));
		question = questions(symptoms, "腹痛");
		question.findViewById(R.id.false_btn).performClick();
		assertEquals("问题2", text(question, R.id.question_num));
		assertEquals("2、是否伴有腹泻？", text(question, R.id.question_text));
		// No to question 1 only advances to question 2; no result screen has been started yet.
		assertNull(shadowOf(question).getNextStartedActivity());
		question.findViewById(R.id.true_btn).performClick();
		result = result(question);
		assertEquals("腹痛伴腹泻，多为急性胃肠炎。", text(result, R.id.medical_advice_text));
		assertEquals("消化内科", text(result, R.id.recommend_dept1));
		// The result screen's loading dialog must be closed once the advice is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPartWithoutSymptomsShowsAnEmptyList() {
		SmartExamActivity parts = Robolectric.buildActivity(SmartExamActivity.class).setup().get();
		clickRow(parts, R.id.smart_lead_body_list, "颈部");
		SmartExamSymptomsActivity symptoms = next(parts, SmartExamSymptomsActivity.class);
		// An empty list gives no row to wait for, so the closing of the loading dialog marks the
		// end of loading.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		assertEquals("颈部", text(symptoms, R.id.body_part_name));
		assertEquals(0, ((ListView) symptoms.findViewById(R.id.smart_lead_symptoms_list)).getAdapter().getCount());
	}

	@Test
	public void answeringNoToEveryQuestionGivesTheSymptomsOwnResult() {
		// 腹痛: its result recommends no department, so the empty notice shows
		SmartExamActivity parts = Robolectric.buildActivity(SmartExamActivity.class).setup().get();
		clickRow(parts, R.id.smart_lead_body_list, "腹部");
		SmartExamQuestionActivity question = questions(next(parts, SmartExamSymptomsActivity.class), "腹痛");
		// Two no answers use up this symptom's questions, and that opens the result.
		question.findViewById(R.id.false_btn).performClick();
		question.findViewById(R.id.false_btn).performClick();
		SmartExamResultActivity result = result(question);
		assertEquals("腹痛较轻时可先观察饮食，症状持续请到医院就诊。", text(result, R.id.medical_advice_text));
		assertEquals(View.VISIBLE, result.findViewById(R.id.medical_advice_empty_text).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.recommend_dept1_layout).getVisibility());

		// 胸痛: the hospital has no result for it, so the screen's fixed advice shows
		clickRow(parts, R.id.smart_lead_body_list, "胸部");
		question = questions(next(parts, SmartExamSymptomsActivity.class), "胸痛");
		question.findViewById(R.id.false_btn).performClick();
		question.findViewById(R.id.false_btn).performClick();
		result = result(question);
		assertEquals("该症状请自行到医院就诊", text(result, R.id.medical_advice_text));
		assertEquals(View.VISIBLE, result.findViewById(R.id.medical_advice_empty_text).getVisibility());
	}

	@Test
	public void theBodyPictureFollowsTheViewAndTheSex() {
		SmartExamBodyActivity body = Robolectric.buildActivity(SmartExamBodyActivity.class).setup().get();
		// the same point is the chest in front and the back from behind
		assertEquals("胸部", text(touch(body, 0.48, 0.37), R.id.body_part_name));
		// Flips the picture between front and back, so the same fractions now land on a different
		// part.
		body.findViewById(R.id.state_btn_img).performClick();
		assertEquals("背部", text(touch(body, 0.48, 0.37), R.id.body_part_name));

		// switched to a woman: her symptoms of the genitals
		body.findViewById(R.id.sex_btn_img).performClick();
		// The sex button's own text shows the chosen sex.
		assertEquals("女", text(body, R.id.sex_btn_img));
		assertEquals(R.drawable.women_body_up,
				shadowOf(((android.widget.ImageView) body.findViewById(R.id.smart_body_img)).getDrawable()).getCreatedFromResId());
		assertEquals("月经不调", genitals(body));

		// a fling starting on her belly opens the list of parts alone, and flung back she is still a woman
		fling(body, 0.48, 0.1, 0.45);
		SmartExamActivity parts = next(body, SmartExamActivity.class);
		assertNull("one page per fling", shadowOf(body).getNextStartedActivity());
		// Flinging right on the parts list returns to the body picture, which must still show the
		// chosen sex.
		fling(parts, 0.1, 0.8, 0.5);
		body = next(parts, SmartExamBodyActivity.class);
		assertNull("no part opened by the fling", shadowOf(parts).getNextStartedActivity());
		assertEquals("女", text(body, R.id.sex_btn_img));
		assertEquals(R.drawable.women_body_up,
				shadowOf(((android.widget.ImageView) body.findViewById(R.id.smart_body_img)).getDrawable()).getCreatedFromResId());
		assertEquals("月经不调", genitals(body));
	}

	/** Touches the genitals: the only symptom listed for them. */
	private static String genitals(SmartExamBodyActivity body) {
		// On the front picture, these fractions fall on the genitals.
		SmartExamSymptomsActivity symptoms = touch(body, 0.49, 0.55);
		assertEquals("生殖器", text(symptoms, R.id.body_part_name));
		ListView list = (ListView) symptoms.findViewById(R.id.smart_lead_symptoms_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// The list has a single symptom, and its name shows which sex's list was loaded.
		assertEquals(1, list.getAdapter().getCount());
		return ((com.dallerio.smartexam.bean.SmartSymptomsBean) list.getAdapter().getItem(0)).getSymptomsName();
	}

	@Test
	public void aSymptomWithoutQuestionsLeadsStraightToItsResult() {
		SmartExamActivity parts = Robolectric.buildActivity(SmartExamActivity.class).setup().get();
		clickRow(parts, R.id.smart_lead_body_list, "下肢");
		SmartExamSymptomsActivity symptoms = next(parts, SmartExamSymptomsActivity.class);
		clickRow(symptoms, R.id.smart_lead_symptoms_list, "下肢水肿");
		SmartExamQuestionActivity question = next(symptoms, SmartExamQuestionActivity.class);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		// With no questions, the question text stays empty.
		assertEquals("", text(question, R.id.question_text));
		// no question to say "yes" to; "no" is the answer to all of none
		question.findViewById(R.id.true_btn).performClick();
		assertNull(shadowOf(question).getNextStartedActivity());
		// No, given with no questions left to answer, opens the result directly.
		question.findViewById(R.id.false_btn).performClick();
		assertEquals("下肢水肿需检查心、肾功能及下肢静脉。", text(result(question), R.id.medical_advice_text));
	}

	@Test
	public void aReplyThatDoesNotParseFreesEachScreen() {
		// Each screen is opened once inside failing() and otherwise with the real service, so that
		// a later screen always has a loaded row to be reached from.
		failing(() -> Robolectric.buildActivity(SmartExamActivity.class).setup().get());
		SmartExamActivity parts = Robolectric.buildActivity(SmartExamActivity.class).setup().get();
		clickRow(parts, R.id.smart_lead_body_list, "头部");
		// The row was clicked while the real service was in use, and the started screen is opened
		// inside failing(), so only that screen's own loading meets the bad address.
		failing(() -> next(parts, SmartExamSymptomsActivity.class));
		// Clicking again queues a fresh start, because next() has already taken the previous one.
		clickRow(parts, R.id.smart_lead_body_list, "头部");
		SmartExamSymptomsActivity symptoms = next(parts, SmartExamSymptomsActivity.class);
		clickRow(symptoms, R.id.smart_lead_symptoms_list, "头痛");
		failing(() -> next(symptoms, SmartExamQuestionActivity.class));
		SmartExamQuestionActivity question = questions(symptoms, "头痛");
		question.findViewById(R.id.true_btn).performClick();
		// The yes answer was given with the real service, and only the result screen's load meets
		// the bad address.
		failing(() -> next(question, SmartExamResultActivity.class));
	}
}
