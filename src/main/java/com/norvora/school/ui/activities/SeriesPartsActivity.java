/*
 * Shows the books of a series as one vertical list. The intent carries a comma-separated string of
 * book ids and a mode. The ids are looked up through Books, wrapped in a single unlabelled
 * BookCategory, and rendered by AdapterBooksCategory. Item taps and the close button play a click
 * sound; close goes back.
 */
package com.norvora.school.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvora.school.R;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterBooksCategory;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;

import java.util.ArrayList;

public class SeriesPartsActivity extends AppCompatActivity implements View.OnClickListener {
    public final static String KEY_PARTS = "key_parts";
    public final static String KEY_MODE = "key_mode";
    private final String TAG = SeriesPartsActivity.class.getName();
    private BookCategory earlierPartsList;
    private ArrayList<Books> earlierParts = new ArrayList<>();
    private RecyclerView rvBooks;
    private TextView tvTitle, tvDescription;
    private PlaySound playSound;
    private User user;
    /**
     * Passed unchanged to the adapter. It is set to the KEY_MODE extra, which is null when that
     * extra is absent.
     */
    private String mode ="";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Constant.setLocal(this);
        setContentView(R.layout.activity_series);

        // findViewById must run first: getIntentData builds the adapter, which uses rvBooks and
        // playSound.
        findViewById();
        getIntentData();
        setUiData();
        changeStatusBarColor();
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }

    private void setUiData() {
        tvTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        tvDescription.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
    }

    private void findViewById() {
        rvBooks = findViewById(R.id.rvPartsOfSeries);
        rvBooks.setNestedScrollingEnabled(false);
        rvBooks.setHasFixedSize(true);
        rvBooks.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvBooks.setLayoutManager(layoutManager);

        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);

        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            String parts = getIntent().getExtras().getString(KEY_PARTS);

            mode = getIntent().getExtras().getString(KEY_MODE);

            // Split on commas only, so "5,9,12" gives three ids and "5, 9" keeps a leading space
            // in " 9".
            String[] bookIdList = parts.split(",");

            // The id array goes to Books.getAllBookByCatIDs with both flags true; the returned
            // books form the list.
            earlierParts = Books.getAllBookByCatIDs(getActivity(), bookIdList, true, true);
            setEarlierParts();
        }
    }

    /**
     * Wraps the books in one category with empty labels, so the adapter shows a single group. When
     * no books are found, the book list is not set and the RecyclerView is made invisible, keeping
     * its space.
     */
    private void setEarlierParts() {
        ArrayList<BookCategory> list = new ArrayList<>();
        earlierPartsList = new BookCategory();
        earlierPartsList.setLabelar("");
        earlierPartsList.setLabelen("");
        if (earlierParts.size() != 0)
            earlierPartsList.setBooklist(earlierParts);
        else
            rvBooks.setVisibility(View.INVISIBLE);

        list.add(earlierPartsList);
        // The override adds only the click sound on item taps; the false flag and mode are handed
        // to the adapter as given.
        AdapterBooksCategory adapterBooks = new AdapterBooksCategory(getActivity(), list,false, mode) {
            @Override
            public void onClickItem(int position) {
                playSound.playSound(0);
            }
        };
        rvBooks.setAdapter(adapterBooks);
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    @Override
    public void onClick(View view) {

        // Only the close view is handled here; it plays the click sound and then does the normal
        // back action.
        if (view.getId() == R.id.imgClose) {
            playSound.playSound(0);
            onBackPressed();
        }
    }

    private Context getActivity(){
        return this;
    }

}
