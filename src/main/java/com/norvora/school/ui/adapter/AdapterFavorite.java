/*
 * Shows favorite items as fixed-size cards and opens the matching detail screen when one is
 * tapped. Each card's cover comes from one of three sources, chosen by the item's type: a
 * CDN-adjusted URL for games, a thumbnail built from the video URL for lessons, and the raw cover
 * URL for anything else. A game tap runs two chained network calls, first the game details and
 * then the user's score, before the game screen opens. A lesson tap runs one call, and other items
 * are looked up locally as books. A progress dialog is shown before the first call and hidden when
 * a detail screen opens, when a response has no body, or when a call fails.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Favorite;
import com.norvora.school.network.model.Games;
import com.norvora.school.network.model.InterestResponse;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.Video;
import com.norvora.school.ui.activities.BookDetailsActivity;
import com.norvora.school.ui.activities.GameDetailsActivity;
import com.norvora.school.ui.activities.VideoDetailsActivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AdapterFavorite extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = AdapterFavorite.class.getName();
    private final ArrayList<Favorite> favoriteArrayList;
    private final Context context;
    private final int width;
    private final int height;
    /**
     * Only getGameScore reads this, to get the current user's id.
     */
    SharedPrefer sharedPrefer;
    /**
     * One Retrofit service is created per adapter and reused for the game, score and video calls.
     */
    private final ApiInterface apiInterface;


    public AdapterFavorite(Context context, ArrayList<Favorite> favoriteArrayList) {
        this.favoriteArrayList = favoriteArrayList;
        this.context = context;
        // Card size is fixed for the adapter from the device width at construction: 28% of it wide
        // and 22% of it tall, with integer division. A 1080-pixel-wide device gives cards of 302
        // by 237.
        this.width = ((AppUtils.getDeviceWidth(context)) * 28) / 100;
        this.height = ((AppUtils.getDeviceWidth(context)) * 22) / 100;
        this.apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer = new SharedPrefer(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        populateItemRows((ViewHolder) holder, position);
    }

    private void populateItemRows(ViewHolder viewHolder, final int position) {
        Favorite item = favoriteArrayList.get(position);

        viewHolder.tvVideoName.setText(item.getTitle());

        // The cast requires the card's parent in the item layout to be a LinearLayout. The size is
        // written into the existing params on every bind, so recycled cards keep the computed
        // size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.layoutCardView.getLayoutParams();
        if (params != null) {
            params.height = height;
            params.width = width;
        }

        // The type is compared ignoring case, so "Game" and "game" both take this branch. Any type
        // other than game or lesson falls to the plain-URL branch. A null type throws here.
        if (item.getItemtype().equalsIgnoreCase("game")) {
            Glide.with(context)
                    .load(AppUtils.safeCDNURL(item.getCover()))
                    .placeholder(R.drawable.icon_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.icon_placeholder)
                    .into(viewHolder.imgCover);
        } else if (item.getItemtype().equalsIgnoreCase("lesson")) {
            // For lessons the cover field holds a video URL. getCover turns it into a thumbnail
            // address, or into an empty string when that fails.
            Glide.with(context)
                    .load(getCover(item.getCover()))
                    .placeholder(R.drawable.icon_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.icon_placeholder)
                    .into(viewHolder.imgCover);
        } else {
            Glide.with(context).load(item.getCover()).placeholder(R.drawable.icon_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.icon_placeholder)
                    .into(viewHolder.imgCover);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return favoriteArrayList == null ? 0 : favoriteArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tvVideoName;
        private final ImageView imgCover;
        private final CardView layoutCardView;

        public ViewHolder(View itemView) {
            super(itemView);

            tvVideoName = itemView.findViewById(R.id.tvVideoName);
            // The font does not depend on the item, so it is set once when the holder is created
            // rather than on each bind.
            tvVideoName.setTypeface(AppUtils.getAppFont(context, APPFONT.ARTEXT));

            imgCover = itemView.findViewById(R.id.imgCover);
            layoutCardView = itemView.findViewById(R.id.layoutCardView);

            LinearLayout layoutMain = itemView.findViewById(R.id.layoutMain);
            // Taps are taken on the whole row container, not only on the cover.
            layoutMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind, so it follows later
            // inserts and removals; a click during a pending removal gives NO_POSITION and is
            // dropped.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            Favorite favorite = favoriteArrayList.get(getBindingAdapterPosition());
            // These branches follow the same type tests as populateItemRows, so the cover and the
            // opened screen agree. Ids are stored as strings and must parse as integers; a
            // non-numeric id throws NumberFormatException.
            if (favorite.getItemtype().equalsIgnoreCase("game")) {
                getGameDetails(Integer.parseInt(favorite.getId()));
            } else if (favorite.getItemtype().equalsIgnoreCase("lesson")) {
                getVideoDetails(Integer.parseInt(favorite.getId()));
            } else {
                // Books need no network call: Books.getBook resolves the id with the context, and
                // the result goes to the details screen under "key_book".
                Books book = Books.getBook(context, Integer.parseInt(favorite.getId()));
                context.startActivity(new Intent(context, BookDetailsActivity.class).putExtra("key_book", book));
            }
        }
    }

    // Builds a YouTube thumbnail URL from the "v" query parameter of a video URL.
    public String getCover(String url) {
        try {
            // The query part of the URI is split into name/value pairs with UTF-8 decoding, and
            // the first pair named exactly "v" is used. A URL whose query is v=abc123&t=10 yields
            // the thumbnail address with abc123 placed in its path.
            List<NameValuePair> pairs = URLEncodedUtils.parse(new URI(url), "UTF-8");
            for (NameValuePair p : pairs) {
                if (p.getName().equals("v")) {
                    return (String.format("https://img.youtube.com/vi/%s/0.jpg", p.getValue()));

                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        // A malformed URI or any other exception, such as a null url, ends here. An address with
        // no "v" parameter also ends here. In every such case the caller gets an empty string and
        // no error.
        return "";

    }

    /**
     * First step of the game chain: shows the dialog, fetches the game by id and hands it to
     * getGameScore. On success the dialog is left to getGameScore to hide.
     */
    private void getGameDetails(int id) {
        AppUtils.showCustomProgressDialog(context, false);
        Call<Games> call = apiInterface.getGamesByID("play", "gameById", id, "json");
        call.enqueue(new Callback<Games>() {
            @Override
            public void onResponse(Call<Games> call, Response<Games> response) {

                if (response.body() != null) {
                    // Only 200 and 201 continue. On that path the dialog stays up so that it also
                    // covers the second call.
                    if (response.code() == 200 || response.code() == 201) {
                        Games games = response.body();
                        getGameScore(id, games);
                    }
                } else {
                    AppUtils.hideCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<Games> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
            }
        });


    }

    /**
     * Second step: fetches the user's score for this game and stores it on the fetched Games
     * object as its max score. The game is then passed to GameDetailsActivity under "key_game".
     * The user id is read from SharedPrefer and must parse as an integer.
     */
    private void getGameScore(int id, Games games) {
        Call<ResponseData> call = apiInterface.getGamesScore("play", "getUserScore", "json", Integer.parseInt(sharedPrefer.getUser().getUserid()), id);
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {

                if (response.body() != null) {
                    if (response.code() == 200 || response.code() == 201) {
                        ResponseData responseData = response.body();
                        games.setMaxScore(responseData.getScore());
                        // The dialog is hidden only here, at the end of the chain, once the score
                        // has been set.
                        AppUtils.hideCustomProgressDialog();
                        context.startActivity(new Intent(context, GameDetailsActivity.class)
                                .putExtra("key_game", games));
                    }
                } else {
                    AppUtils.hideCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
            }
        });


    }

    /**
     * Single-call path for lessons: fetches the video by id and opens VideoDetailsActivity with it
     * under "key_video".
     */
    private void getVideoDetails(int id) {

        AppUtils.showCustomProgressDialog(context, false);
        Call<Video> call = apiInterface.getVideoByID("lesson", "videoById", id, "json");
        call.enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
                if (response.body() != null) {
                    if (response.code() == 200 || response.code() == 201) {
                        Video videoResponse = response.body();
                        AppUtils.hideCustomProgressDialog();
                        context.startActivity(new Intent(context, VideoDetailsActivity.class).putExtra("key_video", videoResponse));

                    }
                } else {
                    AppUtils.hideCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
            }
        });
    }

    public abstract void onClickItem(int position, ArrayList<InterestResponse> arrayList);
}
