/*
 * Drives a book's quiz through the BookExamActivityTest helpers into ExamResultActivity, then
 * checks what the result screen shows and what it writes into the local server's state. quiz
 * produces the result screen, earned lists user 1's achievement ids in server order, and last
 * returns the newest entry of a server list. Tests take counts before an action and compare them
 * afterwards, so only what that action added is checked. setUp signs user 1 in with the premium
 * flag on, and tearDown turns the flag off.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.AchievementsResponse;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The quiz's result screen (job 18): stars, gems, related stories, ratings, review, achievements. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ExamResultActivityTest {

    /**
     * Runs before each test in this order: a fresh device, then the local server and media, then
     * the flag, then the sign-in of user id 1 with its token.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
        // Sara's subscription has the Premium entitlement, so the quiz can be answered.
        Purchases.setTestPremium(true);
        AppHost.home("1", "sara", "tok-sara-5f1c");
    }

    @After
    public void tearDown() {
        // setTestPremium is a static call, so the flag is reset here to keep it from carrying into
        // later tests in the same run.
        Purchases.setTestPremium(false);
    }

    /** Answers the book's quiz, the first `right` questions rightly, and checks the answers. */
    private static ExamResultActivity quiz(String bookId, int right) throws Exception {
        // With right = 3 and three pages, all answers are right; with right = 1, only the first is
        // right.
        BookExamActivity exam = BookExamActivityTest.openQuiz(bookId);
        int count = ((androidx.viewpager.widget.ViewPager) exam.findViewById(R.id.viewPager)).getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            BookExamActivityTest.answer(exam, i < right);
        }
        exam.findViewById(R.id.btnCheckAnswer).performClick();
        // Waits up to 5000 ms for the next started screen; the cast fails if that screen is not
        // the result screen.
        return (ExamResultActivity) AppHost.next(5000);
    }

    /**
     * Keeps the server's order, so entries added after an earlier call form the tail of a later
     * call's list.
     */
    private static List<String> earned() throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonElement e : AppHost.server().state().getAsJsonArray("earned")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals("1")) {
                out.add(e.getAsJsonObject().get("aid").getAsString());
            }
        }
        return out;
    }

    /**
     * Reads the list again on every call, so it sees entries that the screen has just saved; an
     * empty list makes get(-1) throw.
     */
    private static JsonObject last(String list) throws Exception {
        JsonArray all = AppHost.server().state().getAsJsonArray(list);
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void theResultShowsTheScoreCollectsTheGemsListsRelatedStoriesAndOpensNewAchievements() throws Exception {
        // Counted before the quiz so that only achievements this quiz adds are compared.
        int earnedBefore = earned().size();
        ExamResultActivity result = quiz("102", 3);
        // Three right answers on a first attempt carry a reward of "3"; a retake carries "0" (see
        // the last test).
        assertEquals("3", result.getIntent().getStringExtra(BookExamActivity.KEY_REWARD));
        // The stars come one by one; then the gems card shows and the story achievements are asked for.
        Activity opened = AppHost.next(8000);
        assertEquals(result.getString(R.string.excellent), ((TextView) result.findViewById(R.id.txtMessage)).getText().toString());
        List<String> earned = earned();
        // Whether an achievement is new depends on the server's state. If one is, the screen
        // opened after the stars must list the first new aid first; otherwise nothing opens within
        // 8000 ms.
        if (earned.size() > earnedBefore) {
            assertEquals(ShowAchievementsActivity.class, opened.getClass());
            ArrayList<?> shown = (ArrayList<?>) opened.getIntent().getSerializableExtra(ShowAchievementsActivity.KEY_ACHIEVEMENT_LIST);
            assertEquals(earned.subList(earnedBefore, earned.size()).get(0), ((AchievementsResponse) shown.get(0)).getAid());
        } else {
            assertNull(opened);
        }

        // Related stories: the other books of the story's shelves (Space: 105, 106, 107).
        RecyclerView related = result.findViewById(R.id.suggested_books);
        // The shelf rows bind asynchronously, so the test waits for row 0's view holder before it
        // reads the inner list.
        AppHost.idleUntil(() -> related.findViewHolderForAdapterPosition(0) != null, 3000);
        RecyclerView books = related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvBook);
        assertEquals(3, books.getAdapter().getItemCount());
        // The rating row reads on its own panel: "Write a review" keeps to one line.
        assertEquals(1, ((TextView) result.findViewById(R.id.txtWriteReview)).getLineCount());
        ((View) related.getParent().getParent()).scrollTo(0, 200);
        // The outer scroll container is moved 200 px first, so the screenshot shows the rating
        // row.
        AppHost.screenshot(result.getWindow(), "exam-result");

        // The card shows the reward from the intent; collecting adds it to the account. If the
        // account held 10 gems, it must then hold 13, and the toast is formatted with "13".
        View card = result.findViewById(R.id.layoutCollectDiamond);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("3", ((TextView) result.findViewById(R.id.txtCollectDiamond)).getText().toString());
        int gems = AppHost.account("sara").get("_gems").getAsInt();
        result.findViewById(R.id.layoutCollectBtn).performClick();
        // The card hides once the collect call has returned, so the account is read only after
        // that.
        AppHost.idleUntil(() -> card.getVisibility() == View.GONE, 5000);
        assertEquals(gems + 3, AppHost.account("sara").get("_gems").getAsInt());
        assertEquals(result.getString(R.string.collected_successfully, String.valueOf(gems + 3)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndDislikeSendTheirReasonsAndAReviewIsSent() throws Exception {
        // One right answer out of three; the next(8000) call consumes whatever opens after the
        // stars, so the dialogs below are the latest ones.
        ExamResultActivity result = quiz("103", 1);
        AppHost.next(8000);

        result.findViewById(R.id.txtLike).performClick();
        // Each tap opens a new dialog, and getLatestDialog returns that dialog.
        Dialog like = ShadowDialog.getLatestDialog();
        like.findViewById(R.id.tglIllustrations).performClick();
        like.findViewById(R.id.tglWriting).performClick();
        like.findViewById(R.id.tglTopic).performClick();
        like.findViewById(R.id.btnSubmit).performClick();
        // Ratings are saved asynchronously; the success panel marks the save, so the server list
        // is read after it.
        AppHost.idleUntil(() -> like.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE, 5000);
        assertEquals("like", last("ratings").get("action").getAsString());
        // The reasons are joined with commas in the order they were toggled, using the server's
        // labels.
        assertEquals("illustrations,writing style,topic", last("ratings").get("reasons").getAsString());
        // A successful rating ends on the success panel, with no error toast after it.
        assertNotEquals(result.getString(R.string.error_some_things_wrong), ShadowToast.getTextOfLatestToast());

        result.findViewById(R.id.txtUnLike).performClick();
        Dialog dislike = ShadowDialog.getLatestDialog();
        dislike.findViewById(R.id.tglIllustrations).performClick();
        dislike.findViewById(R.id.tglTopic).performClick();
        dislike.findViewById(R.id.btnSubmit).performClick();
        AppHost.idleUntil(() -> dislike.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE, 5000);
        assertEquals("dislike", last("ratings").get("action").getAsString());
        assertEquals("illustrations,topic", last("ratings").get("reasons").getAsString());
        // The rating carries the quiz's book id as sid.
        assertEquals("103", last("ratings").get("sid").getAsString());

        result.findViewById(R.id.txtWriteReview).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((EditText) review.findViewById(R.id.edtReview)).setText("A lovely story about a football game.");
        review.findViewById(R.id.btnSubmit).performClick();
        AppHost.idleUntil(() -> review.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE, 5000);
        // The review text is stored unchanged as the newest entry of the server's "comments" list.
        assertEquals("A lovely story about a football game.", last("comments").get("comment").getAsString());
    }

    @Test
    public void aRetakenQuizGivesNoGemsAndNoNewAchievement() throws Exception {
        // Every book's quiz has three questions: all right is the top result.
        ExamResultActivity first = quiz("108", 3);
        // A first attempt with every answer right earns the full reward of "3".
        assertEquals("3", first.getIntent().getStringExtra(BookExamActivity.KEY_REWARD));
        AppHost.next(8000);
        assertEquals(first.getString(R.string.excellent), ((TextView) first.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutCollectDiamond).getVisibility());

        // Taken before the retake, so the retake is proved to add no achievement.
        int earned = earned().size();
        ExamResultActivity again = quiz("108", 3);
        // The same book retaken with the same score carries a reward of "0".
        assertEquals("0", again.getIntent().getStringExtra(BookExamActivity.KEY_REWARD));
        assertNull(AppHost.next(8000));
        assertEquals(earned, earned().size());
        // With no reward, the gems card stays hidden, yet a message is still shown.
        assertEquals(View.GONE, again.findViewById(R.id.layoutCollectDiamond).getVisibility());
        assertTrue(((TextView) again.findViewById(R.id.txtMessage)).getText().length() > 0);
    }
}
