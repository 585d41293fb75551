/*
 * Robolectric tests of the quiz screen shown after a story. openQuiz fetches a book's "questions2"
 * set synchronously through the app's own Retrofit client and starts the activity with the same
 * extras the story player supplies. answer reaches into the current ViewPager page to tap a right
 * or wrong option. A premium child answers three questions, opens the result screen and leaves a
 * progress record on the fake server. A free child sees the try-now overlay, where taps don't move
 * the pager, and its button leads to PremiumActivity.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Question;
import com.norvora.school.utils.SharedPrefer;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job 18, the quiz after a story: BookExamActivity pages, the premium overlay, updateProgress. */
@RunWith(RobolectricTestRunner.class)
public class BookExamActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
    }

    /**
     * Purchases.setTestPremium is a static flag, so it is cleared after every test; otherwise a
     * premium test would leak into the ones that follow.
     */
    @After
    public void tearDown() {
        Purchases.setTestPremium(false);
    }

    /** The quiz of a stored book, opened with the extras that the story player gives it after questions2. */
    static BookExamActivity openQuiz(String bookId) throws Exception {
        // execute() runs the request synchronously on the test thread, so the list is complete
        // before the activity is built.
        ArrayList<Question> questions = ApiClient.getClient().create(ApiInterface.class)
                .questions("read", "questions2", "json", bookId).execute().body();
        Books book = Books.getBook(RuntimeEnvironment.getApplication(), Integer.parseInt(bookId));
        // The start-reading time is a fixed string, because the test only needs the extra to be
        // present.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), BookExamActivity.class.getName())
                .putExtra(BookExamActivity.KEY_QUESTION, questions)
                .putExtra(BookExamActivity.KEY_BOOK, book)
                .putExtra(BookExamActivity.KEY_START_READING_TIME, "2026-12-12 10:00:00");
        return Robolectric.buildActivity(BookExamActivity.class, intent).setup().get();
    }

    /** Taps, on the page shown, the right answer or a wrong one. */
    static void answer(BookExamActivity exam, boolean right) {
        ViewPager pager = exam.findViewById(R.id.viewPager);
        // instantiateItem followed by finishUpdate commits the pager's fragment transaction, so
        // the returned page has a view to click into.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        Question q = (Question) page.getArguments().getSerializable("question");
        // This walks the answers until an answer's "1"/not-"1" correctness matches the wanted
        // outcome. For example, wanting a wrong answer with flags ["1","0","0"] stops at index 1
        // and taps the second answer view.
        int pick = 0;
        while (q.getAnswers().get(pick).getIsCorrect().equals("1") != right) {
            pick++;
        }
        // Indexes 0 to 2 map to the three answer views of a page.
        int[] ids = {R.id.txtAnswer1, R.id.txtAnswer2, R.id.txtAnswer3};
        page.getView().findViewById(ids[pick]).performClick();
        AppHost.idleUntil(() -> true, 0);
    }

    @Test
    public void aPremiumChildAnswersTheQuizAndSeesItsResult() throws Exception {
        // Set before home() so the stored user comes out non-free ("0"), which the next line
        // checks.
        Purchases.setTestPremium(true);
        AppHost.home("1", "sara", "tok-sara-5f1c");
        assertEquals("0", new SharedPrefer(RuntimeEnvironment.getApplication()).getUser().getFree());
        BookExamActivity exam = openQuiz("101");
        assertEquals(View.GONE, exam.findViewById(R.id.layoutTryNow).getVisibility());
        View check = exam.findViewById(R.id.btnCheckAnswer);

        answer(exam, true);
        answer(exam, false);
        // After a right and a wrong answer the check button is still not visible; it appears only
        // after the third answer.
        assertTrue(check.getVisibility() != View.VISIBLE);
        answer(exam, true);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();

        Activity result = AppHost.next(5000);
        assertEquals(ExamResultActivity.class, result.getClass());
        // Two of the three answers were right, so the result screen receives 2.
        assertEquals(2, result.getIntent().getIntExtra("key_result", -1));
        JsonElement last = null;
        // The last element of the "progress" array is the record most recently appended by this
        // quiz.
        for (JsonElement e : AppHost.server().state().getAsJsonArray("progress")) {
            last = e;
        }
        assertEquals("1", last.getAsJsonObject().get("uid").getAsString());
        assertEquals("101", last.getAsJsonObject().get("bid").getAsString());
        assertEquals(2, last.getAsJsonObject().get("score").getAsInt());
        // The locally stored book is marked as read ("1") once the progress is sent.
        assertEquals("1", Books.getBook(RuntimeEnvironment.getApplication(), 101).getRead());
    }

    @Test
    public void aFreeChildSeesThePremiumOverlayAndCannotAnswer() throws Exception {
        AppHost.home("7", "maya", "tok-maya-2f9d");
        BookExamActivity exam = openQuiz("102");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.layoutTryNow).getVisibility());
        // The answers are display-only: a tap records nothing and the pager stays on the first question.
        ViewPager pager = exam.findViewById(R.id.viewPager);
        int first = pager.getCurrentItem();
        answer(exam, true);
        answer(exam, true);
        assertEquals(first, pager.getCurrentItem());

        exam.findViewById(R.id.btnTryNow).performClick();
        // The try-now button both finishes the quiz and starts PremiumActivity.
        assertTrue(exam.isFinishing());
        assertEquals(PremiumActivity.class.getName(), org.robolectric.Shadows.shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
    }
}
