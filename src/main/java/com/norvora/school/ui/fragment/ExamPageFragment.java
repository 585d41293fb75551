/*
 * Shows one exam question with up to three answers and can read them aloud. onCreateView fills in
 * the title, the answers and an optional photo. For users whose free flag is not "1", it sends
 * answer taps to BookExamActivity.selected and play taps to onClick. Playback goes through
 * BookExamActivity.playSound: selectedPos steps from 0 (the question) through 1 to 3 (the
 * answers). Each completion starts the next clip and turns the matching text orange, while a
 * playback error resets the sequence to the question. The host activity must be a
 * BookExamActivity.
 */
package com.norvora.school.ui.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvora.school.R;
import com.norvora.school.network.model.Answer;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Question;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.activities.BookExamActivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExamPageFragment extends Fragment implements View.OnClickListener {

    private Question question;
    private ArrayList<Answer> answerArrayList;
    private TextView txtTitle, txtAnswer1, txtAnswer2, txtAnswer3;
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Step in the read-aloud sequence: 0 is the question, and 1 to 3 are answers one to three, one
     * higher than the answer list index; playAudio and setTextColor share this mapping.
     */
    private int selectedPos = 0;
    private String TAG = ExamPageFragment.class.getName();
    private boolean isPlay = false;

    public static ExamPageFragment newInstance(Question question, Books book, int sectionIndex) {

        ExamPageFragment examPageFragment = new ExamPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putSerializable("book", book);
        bundle.putSerializable("position", sectionIndex);
        examPageFragment.setArguments(bundle);

        return examPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments an empty Question is used. The answer list is read only when question
        // is non-null, and onCreateView calls size() on it, so every question must carry an answer
        // list.
        question = getArguments() != null ? (Question) getArguments().getSerializable("question") : new Question();

        if (question != null) {
            answerArrayList = question.getAnswers();
        }

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.exam_page_fragment, container, false);

        LinearLayout layoutPlay = rootView.findViewById(R.id.layoutPlay);
        ImageView imgView = rootView.findViewById(R.id.imgView);

        txtAnswer1 = rootView.findViewById(R.id.txtAnswer1);
        txtAnswer1.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        txtAnswer2 = rootView.findViewById(R.id.txtAnswer2);
        txtAnswer2.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        txtAnswer3 = rootView.findViewById(R.id.txtAnswer3);
        txtAnswer3.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        // count decides which of the three answer views are shown; any answers past the third are
        // never displayed.
        int count = answerArrayList.size();

        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(question.getTitle());
        txtTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        User user = new SharedPrefer(context).getUser();


        if (question != null) {
            txtTitle.setText(Constant.checkString(question.getTitle()));

        }

        // Each slot is shown only when the list reaches it, and if reading its text throws, the
        // slot is hidden so the rest of the page still builds. Example: with two answers count is
        // 2, so answer 3 is INVISIBLE but keeps its space in the layout.
        if (count >= 1) {
            try {
                txtAnswer1.setText(answerArrayList.get(0).getText());
                txtAnswer1.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                txtAnswer1.setVisibility(View.INVISIBLE);
            }
        } else {
            txtAnswer1.setVisibility(View.INVISIBLE);
        }
        if (count >= 2) {
            try {
                txtAnswer2.setText(answerArrayList.get(1).getText());
                txtAnswer2.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "onCreateView: " + e);
                txtAnswer2.setVisibility(View.INVISIBLE);
            }
        } else {
            txtAnswer2.setVisibility(View.INVISIBLE);
        }

        if (count >= 3) {
            try {
                txtAnswer3.setText(answerArrayList.get(2).getText());
                txtAnswer3.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "onCreateView: " + e);
                txtAnswer3.setVisibility(View.INVISIBLE);
            }
        } else {
            txtAnswer3.setVisibility(View.INVISIBLE);
        }

        // Unlike an unused answer slot, a missing photo removes the image view from the layout
        // (GONE).
        if (question.getPhoto() != null) {
            imgView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(question.getPhoto())
                    .into(imgView);
        } else {
            imgView.setVisibility(View.GONE);
        }


        // Only users whose free flag is not "1" get answer taps and audio; for everyone else the
        // views have no listeners. A tap highlights that slot and tells the activity whether that
        // answer's isCorrect is "1".
        if (!user.getFree().equalsIgnoreCase("1")) {
            txtAnswer1.setOnClickListener(view -> {
                setSelectedUI(0);
                ((BookExamActivity) context).selected(answerArrayList.get(0).getIsCorrect().equals("1"));
            });
            txtAnswer2.setOnClickListener(view -> {
                setSelectedUI(1);
                ((BookExamActivity) context).selected(answerArrayList.get(1).getIsCorrect().equals("1"));
            });
            txtAnswer3.setOnClickListener(view -> {
                setSelectedUI(2);

                ((BookExamActivity) context).selected(answerArrayList.get(2).getIsCorrect().equals("1"));
            });
            layoutPlay.setOnClickListener(this);
        }

        return rootView;
    }

    /**
     * Play always restarts from the question. It checks the network first, then resets selectedPos
     * to 0, clears all highlights and turns the title orange before playback starts.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layoutPlay) {
            if (!AppUtils.isNetworkAvailable(context)) {
                AppUtils.showToast(getActivity(), getString(R.string.check_internet));
                return;
            }
            selectedPos = 0;
            resetTextColor();
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_orange));

            playAudio(selectedPos);
        }
    }

    /**
     * All three backgrounds are cleared first, so at most one answer shows as selected.
     */
    private void setSelectedUI(int pos) {
        Log.e(TAG, "setSelectedUI: " + pos);
        setUnSelectedUI();
        if (pos == 0)
            txtAnswer1.setBackgroundResource(R.drawable.shape_round_exam_selected);
        else if (pos == 1)
            txtAnswer2.setBackgroundResource(R.drawable.shape_round_exam_selected);
        else if (pos == 2)
            txtAnswer3.setBackgroundResource(R.drawable.shape_round_exam_selected);

    }

    private void setUnSelectedUI() {
        txtAnswer1.setBackgroundResource(R.drawable.shape_round_exam);
        txtAnswer2.setBackgroundResource(R.drawable.shape_round_exam);
        txtAnswer3.setBackgroundResource(R.drawable.shape_round_exam);
    }

    /**
     * Maps pos to a clip: 0 plays the question audio, and 1 to 3 play answers one to three when
     * the list is long enough and the entry is non-null. Any other pos starts nothing, which ends
     * the chain; for example, with two answers pos 3 finds count 2 and stops. Each URL gets its
     * host rewritten and http: changed to https: before playSound. The returned player receives
     * the listeners that advance the sequence, and any exception shows a generic error toast.
     */
    void playAudio(int pos) {
        try {
            String url = "";
            int count = answerArrayList.size();
            if (question != null) {
                switch (pos) {
                    case 0:
                        url = question.getQaudio();
                        mediaPlayer = ((BookExamActivity) context).playSound(Constant.checkEmptyString(url).replace("//3asafeer.com", "//static.3asafeer.com").replace("http:", "https:"));
                        setOnCompletionListener(mediaPlayer);

                        break;
                    case 1:
                        if (count >= 1) {
                            if (answerArrayList.get(0) != null) {
                                url = answerArrayList.get(0).getAudio();
                                mediaPlayer = ((BookExamActivity) context).playSound(Constant.checkEmptyString(url).replace("//3asafeer.com", "//static.3asafeer.com").replace("http:", "https:"));
                                setOnCompletionListener(mediaPlayer);
                            }
                        }

                        break;

                    case 2:
                        if (count >= 2) {
                            if (answerArrayList.get(1) != null) {
                                url = answerArrayList.get(1).getAudio();
                                mediaPlayer = ((BookExamActivity) context).playSound(Constant.checkEmptyString(url).replace("//3asafeer.com", "//static.3asafeer.com").replace("http:", "https:"));
                                setOnCompletionListener(mediaPlayer);
                            }
                        }

                        break;
                    case 3:

                        if (count >= 3) {
                            if (answerArrayList.get(2) != null) {
                                url = answerArrayList.get(2).getAudio();
                                mediaPlayer = ((BookExamActivity) context).playSound(Constant.checkEmptyString(url).replace("//3asafeer.com", "//static.3asafeer.com").replace("http:", "https:"));
                                setOnCompletionListener(mediaPlayer);

                            }
                        }

                        break;
                }
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
            }
        } catch (Exception e) {
            Log.e(TAG, "playAudio: " + e);
            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
        }
    }

    /**
     * On completion the sequence advances one step and starts the next clip. setTextColor runs
     * after playAudio, so it colors the text for the new selectedPos.
     */
    private void setOnCompletionListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnCompletionListener(mediaPlayer1 -> {
            selectedPos++;
            resetTextColor();
            playAudio(selectedPos);
            setTextColor();
        });


        // On a playback error the sequence resets to the question; returning true keeps the player
        // from also calling its completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            resetTextColor();
            isPlay = false;
            selectedPos = 0;


            return true;
        });
    }

    /**
     * Exceptions are logged instead of thrown, so a call made when a view is missing does not
     * crash.
     */
    public void resetTextColor() {
        try {
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            txtAnswer1.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            txtAnswer2.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            txtAnswer3.setTextColor(ContextCompat.getColor(context, R.color.color_black));

        } catch (Exception e) {
            Log.e(TAG, "resetTextColor: " + e);
        }
    }

    /**
     * Uses the same mapping as playAudio: 0 colors the title and 1 to 3 color answers one to
     * three; any other value colors nothing.
     */
    private void setTextColor() {
        switch (selectedPos) {
            case 0:
                txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_orange));

                break;
            case 1:
                txtAnswer1.setTextColor(ContextCompat.getColor(context, R.color.color_orange));

                break;
            case 2:
                txtAnswer2.setTextColor(ContextCompat.getColor(context, R.color.color_orange));

                break;
            case 3:
                txtAnswer3.setTextColor(ContextCompat.getColor(context, R.color.color_orange));

                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {

        // If audio is still playing when the page comes back, the highlight for the current step
        // is applied again.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                resetTextColor();
                setTextColor();
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The last player returned by playSound is stopped and released here; any exception while
        // doing so is logged.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: " + e);
        }
    }
}
