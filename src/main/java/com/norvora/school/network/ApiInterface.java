/*
 * Declares the Retrofit contract for the app's server calls. A Retrofit instance built elsewhere
 * turns it into working calls, and each method returns an unexecuted Call that the caller runs
 * with execute or enqueue. All but four methods post to or get caller.php, and the caller picks
 * the server action by passing the page and task values, plus a format value. Those four are
 * SendPulse, getToken, getUserCountry and fetchBase64Image. The first three use other relative
 * paths, and fetchBase64Image takes a full address, so where each request lands depends on the
 * Retrofit base URL or the argument.
 */
package com.norvora.school.network;

import com.norvora.school.network.model.AccountCheckResponse;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.network.model.Assignment;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Bookmark;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.ChoiceResponse;
import com.norvora.school.network.model.Comments;
import com.norvora.school.network.model.CompleteProfileanonymousResponse;
import com.norvora.school.network.model.EligibilityResponse;
import com.norvora.school.network.model.Favorite;
import com.norvora.school.network.model.ForgetResponse;
import com.norvora.school.network.model.Games;
import com.norvora.school.network.model.Gems;
import com.norvora.school.network.model.Goal;
import com.norvora.school.network.model.InterestResponse;
import com.norvora.school.network.model.LeaderResponse;
import com.norvora.school.network.model.Notification;
import com.norvora.school.network.model.Page;
import com.norvora.school.network.model.Question;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.SearchCategory;
import com.norvora.school.network.model.SensitivityResponse;
import com.norvora.school.network.model.SetInterest;
import com.norvora.school.network.model.SetSensitivity;
import com.norvora.school.network.model.Stats;
import com.norvora.school.network.model.TokenResponse;
import com.norvora.school.network.model.UnifiedSubscription;
import com.norvora.school.network.model.UnlockGames;
import com.norvora.school.network.model.UpdateAccountData;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.UserLocation;
import com.norvora.school.network.model.Video;
import com.norvora.school.network.model.WorkSheet;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    // User
    @FormUrlEncoded
    @POST("caller.php")
    Call<User> login(@Query("page") String page, @Query("task") String task,
                     @Field("un") String email, @Field("pwd") String password, @Query("format") String format);

    /**
     * The token travels in the query string of a GET, and the no-cache header asks any HTTP cache
     * to revalidate rather than replay a stored User for the same token.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<User> LoginWithTokan(@Query("page") String page, @Query("task") String task,
                              @Query("token") String token, @Query("format") String format);
    /**
     * Only a username identifies the user here, with no password or token. There is no no-cache
     * header, so a response cache on the client, if one is configured, may answer repeated calls.
     */
    @GET("caller.php")
    Call<User> LoginWithUsername(@Query("page") String page, @Query("task") String task,
                              @Query("format") String format, @Query("un") String username);

    /**
     * Each purchase detail goes out under a short key: the order id as oid, purchaseToken as td,
     * instanceTokan as tkn, instanceID as afid and instanceAndroidID as adid. price and currency
     * are plain Strings, so the caller formats them.
     */
    @GET("caller.php")
    Call<User> createAnonPlayStore(@Query("page") String page, @Query("task") String task,
                                   @Query("format") String format, @Query("oid") String purchaseOrderId, @Query("td") String purchaseToken,
                                   @Query("pid") String productId, @Query("tkn") String instanceTokan, @Query("afid") String instanceID,
                                   @Query("price") String currentPrice, @Query("currency") String premiumCurrencyCode, @Query("adid") String instanceAndroidID
    );

    /**
     * name, surname and email go out as fn, ln and eml, and the device identifier as deviceid. Any
     * of them passed as null is dropped from the URL instead of being sent empty.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<User> createFreeAccount(@Query("page") String page, @Query("task") String task,
                                 @Query("fn") String name, @Query("ln") String surname, @Query("eml") String email,
                                 @Query("deviceid") String instanceAndroidID, @Query("format") String format);

    /**
     * Here the Java names equal the wire keys, including deviced. Renaming a Java parameter
     * changes nothing, but editing an annotation string changes the request the server receives.
     */
    @GET("caller.php")
    Call<User> createPaidAccount(@Query("page") String page, @Query("task") String task,
                                 @Query("format") String format, @Query("subid") String subid, @Query("src") String src,
                                 @Query("srcid") String srcid, @Query("l") String l, @Query("fn") String fn,
                                 @Query("ln") String ln, @Query("eml") String eml, @Query("deviced") String deviced
    );

    /**
     * The no-cache header forces a fresh eligibility answer for each uid and cc pair instead of a
     * cached one.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<EligibilityResponse> checkAdsEligibility(
            @Query("page") String page,
            @Query("task") String task,
            @Query("format") String format,
            @Query("uid") String uid,
            @Query("cc") String cc
    );

    /**
     * Retrofit converts the primitive boolean ae to the text true or false, and because it is
     * primitive it is always present, unlike the String keys.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ChoiceResponse> setAdsChoice(
            @Query("page") String page,
            @Query("task") String task,
            @Query("format") String format,
            @Query("uid") String uid,
            @Query("cc") String cc,
            @Query("ae") boolean ae
    );

    /**
     * Both uid and subid are Strings; a null subid leaves that key out, so the server gets only
     * uid.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<UnifiedSubscription> checkSubscriptionAvailability(@Query("page") String page, @Query("task") String task,
                                                            @Query("format") String format, @Query("uid") String uid, @Query("subid") String subid);

    /**
     * This has the same parameters and response type as checkAvailableAccounts, so which check the
     * server runs depends only on the task value the caller passes.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<AccountCheckResponse> checkAvailableFreeAccounts(@Query("page") String page, @Query("task") String task,
                                                          @Query("format") String format, @Query("uid") String uid);


    /**
     * The request is the same shape as checkAvailableFreeAccounts; only the page and task
     * arguments tell the two apart on the server.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<AccountCheckResponse> checkAvailableAccounts(@Query("page") String page, @Query("task") String task,
                                                      @Query("format") String format, @Query("uid") String uid);

    /**
     * Void discards any body, so a caller can learn the outcome only from the HTTP status.
     * isFamily goes out under the key if, as true or false.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<Void> updateSubStatus(@Query("page") String page, @Query("task") String task,
                               @Query("subid") String subid, @Query("if") boolean isFamily, @Query("format") String format);

    /**
     * This is a multipart POST: page, task and format stay in the query string while the account
     * fields travel as named parts. The caller builds each RequestBody and picks its media type,
     * and a null part is left out.
     */
    @Headers("Cache-control: no-cache")
    @Multipart
    @POST("caller.php")
    Call<UpdateAccountData> updateFreeAccount(@Query("page") String page, @Query("task") String task,
                                              @Query("format") String format,
                                              @Part("uid") RequestBody uid,
                                              @Part("fn") RequestBody name,
                                              @Part("age") RequestBody age,
                                              @Part("lcl") RequestBody lcl,
                                              @Part("enc") RequestBody enc);

    /**
     * The response type is the same as for completeProfileanonymous, but this call sends only uid,
     * eml, dob and enc as parts.
     */
    @Headers("Cache-control: no-cache")
    @Multipart
    @POST("caller.php")
    Call<CompleteProfileanonymousResponse> completeProfileRegular(@Query("page") String page, @Query("task") String task,
                                                                  @Query("format") String format,
                                                                  @Part("uid") RequestBody uid,
                                                                  @Part("eml") RequestBody email,
                                                                  @Part("dob") RequestBody dob,
                                                                  @Part("enc") RequestBody enc);

    /**
     * It adds first name, surname and tel parts to the fields of completeProfileRegular, under the
     * keys fn, ln and tel.
     */
    @Headers("Cache-control: no-cache")
    @Multipart
    @POST("caller.php")
    Call<CompleteProfileanonymousResponse> completeProfileanonymous(@Query("page") String page, @Query("task") String task,
                                                                    @Query("format") String format,
                                                                    @Part("uid") RequestBody uid,
                                                                    @Part("fn") RequestBody name,
                                                                    @Part("ln") RequestBody surname,
                                                                    @Part("eml") RequestBody email,
                                                                    @Part("dob") RequestBody dob,
                                                                    @Part("enc") RequestBody enc,
                                                                    @Part("tel") RequestBody tel);

    /**
     * uid and tkn both ride in the query string, and the no-cache header keeps a repeated request
     * from being answered out of a cache.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ResponseData> initiateDelete(@Query("page") String page, @Query("task") String task,
                                      @Query("uid") String uid, @Query("tkn") String tkn, @Query("format") String format);

    /**
     * It returns a full User. The oauid and subid keys also appear in upgradeFreeAccount, so both
     * calls carry the same identifiers under the same names.
     */
    @GET("caller.php")
    Call<User> restoreAccount(@Query("page") String page, @Query("task") String task,
                              @Query("format") String format, @Query("uid") String uid,
                              @Query("subid") String subid, @Query("oauid") String oauid);

    /**
     * All sixteen parameters are Strings and appear in the URL in declaration order. Any purchase
     * field passed as null simply disappears from the query, which lets callers leave out data
     * they lack.
     */
    @GET("caller.php")
    Call<User> upgradeFreeAccount(@Query("page") String page, @Query("task") String task,
                                  @Query("format") String format, @Query("uid") String uid,
                                  @Query("tid") String tid, @Query("pid") String pid,
                                  @Query("td") String td, @Query("l") String l,
                                  @Query("afid") String afid, @Query("adid") String adid,
                                  @Query("price") String price, @Query("currency") String currency,
                                  @Query("token") String token, @Query("subid") String subid,
                                  @Query("oauid") String oauid, @Query("source") String source);

    /**
     * The purchase fields use the keys tid, pid, td and l, as in upgradeFreeAccount, but the user
     * token here is sent as tkn, not token.
     */
    @GET("caller.php")
    Call<User> moveToIndividualAccountG(@Query("page") String page, @Query("task") String task,
                                        @Query("format") String format, @Query("tid") String tid,
                                        @Query("pid") String pid, @Query("td") String td,
                                        @Query("l") String l, @Query("uid") String uid,
                                        @Query("tkn") String tkn);

    // Books & YOS
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<Books>> getStories(@Query("page") String page, @Query("task") String task,
                                      @Query("format") String format, @Query("uid") String uid);

    /**
     * The Java userid goes out under uid. Its place after task and before format follows the
     * declaration order, which is also the order of keys in the URL.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<BookCategory>> getUserCategory(@Query("page") String page, @Query("task") String task
            , @Query("uid") String userid, @Query("format") String format);

    /**
     * This has the same shape as getUserCategory, but the body is decoded as a list of Video
     * instead of BookCategory.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<Video>> getUserVideo(@Query("page") String page, @Query("task") String task
            , @Query("uid") String userid, @Query("format") String format);

    /**
     * The user id goes out under u here, while checkSeries just below sends the same value under
     * uid, so the two keys cannot be swapped.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<BookCategory> getSuggestedStories(@Query("page") String page, @Query("task") String task
            , @Query("u") String uid, @Query("sid") String sid, @Query("format") String format);

    /**
     * A single BookCategory is decoded, not a list, and the user id goes out under uid together
     * with sid.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<BookCategory> checkSeries(@Query("page") String page, @Query("task") String task
            , @Query("uid") String uid, @Query("sid") String sid, @Query("format") String format);

    /**
     * itemid selects the item whose questions come back, and the body is decoded as a list of
     * Question.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<Question>> questions(@Query("page") String page, @Query("task") String task,
                                        @Query("format") String format, @Query("itemid") String itemid);

    /**
     * category is sent as c and the search text as kwd. Retrofit URL-encodes the keyword, so
     * callers pass it raw.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<BookCategory>> getSearchCategoryByBook(@Query("page") String page, @Query("task") String task,
                                                          @Query("c") String category, @Query("format") String format, @Query("kwd") String kwd);

    /**
     * uh is an int here, so it is always sent, as a decimal such as 0; the t String is dropped if
     * null.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<SearchCategory>> getSearchCategory(@Query("page") String page, @Query("task") String task,
                                                      @Query("format") String format, @Query("uh") int uh, @Query("t") String t);

    /**
     * Unlike getSearchCategoryByBook, this call also sends a u key alongside c and kwd, and
     * decodes a list of Video.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<Video>> getSearchCategoryByVideo(@Query("page") String page, @Query("task") String task,
                                                    @Query("c") String category, @Query("u") String u,
                                                    @Query("format") String format, @Query("kwd") String kwd);

    /**
     * bid and rid identify the clicked item and the recommendation. The response is a generic
     * ResponseData, and there is no no-cache header.
     */
    @GET("caller.php")
    Call<ResponseData> logRecommendationClick(@Query("page") String page, @Query("task") String task,
                                              @Query("format") String format, @Query("uid") String uid,
                                              @Query("bid") String bid, @Query("rid") String rid
    );

    /**
     * Only the single key e identifies what to delete. addBookMarks sends its bmpos value under
     * that same e key.
     */
    @GET("caller.php")
    Call<ArrayList<Bookmark>> deleteBookmark(@Query("page") String page, @Query("task") String task,
                                             @Query("format") String format, @Query("e") String e);

    /**
     * Keys map to Java names as follows: userid to u, itemid to b, bmpos to e, suspendtime to st
     * and suspendmillis to et. The decoded result is a single Bookmark.
     */
    @GET("caller.php")
    Call<Bookmark> addBookMarks(@Query("page") String page, @Query("task") String task,
                                @Query("format") String format, @Query("u") String userid, @Query("b") String itemid,
                                @Query("e") String bmpos, @Query("bmpage") String bmpage, @Query("st") String suspendtime,
                                @Query("et") String suspendmillis
    );


    /**
     * This takes the same u, fid and t keys as removeFavorite, but decodes the reply as
     * ResponseData rather than Bookmark.
     */
    @GET("caller.php")
    Call<ResponseData> addFavorite(@Query("page") String page, @Query("task") String task,
                                   @Query("format") String format, @Query("u") String userId, @Query("fid") String fid,
                                   @Query("t") String t
    );

    /**
     * The parameters match addFavorite one for one, while the body is decoded as a Bookmark.
     */
    @GET("caller.php")
    Call<Bookmark> removeFavorite(@Query("page") String page, @Query("task") String task,
                                  @Query("format") String format, @Query("u") String userId, @Query("fid") String fid,
                                  @Query("t") String t
    );

    /**
     * The user id goes out as uid, and mode is passed through as a String. A null mode drops the
     * key.
     */
    @GET("caller.php")
    Call<ArrayList<Favorite>> getFavorite(@Query("page") String page, @Query("task") String task
            , @Query("uid") String userId, @Query("format") String format, @Query("mode") String mode);

    /**
     * The page key here is the routing value like everywhere else, not a book page number; the
     * book is chosen by itemid.
     */
    @GET("caller.php")
    Call<ArrayList<Page>> getBooksPages(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("itemid") String itemid);

    /**
     * Only the email, under eml, and the routing values are sent; the reply is decoded as
     * ForgetResponse.
     */
    @GET("caller.php")
    Call<ForgetResponse> forget(@Query("page") String page, @Query("task") String task,
                                @Query("eml") String eml, @Query("format") String format);

    /**
     * uh is a String here, while getSearchCategory takes uh as an int; both end up as text in the
     * URL.
     */
    @GET("caller.php")
    Call<ArrayList<Notification>> getNotification(@Query("page") String page, @Query("task") String task,
                                                  @Query("format") String format, @Query("uh") String uh, @Query("u") String u, @Query("t") String t
    );

    /**
     * mode goes out under m and v under its own name, with uid between them.
     */
    @GET("caller.php")
    Call<ArrayList<Assignment>> getAssignment(@Query("page") String page, @Query("task") String task,
                                              @Query("format") String format, @Query("m") String mode, @Query("uid") String uid, @Query("v") String v
    );

    /**
     * This is a form-encoded POST: uid, sid, action and reasons travel in the request body, while
     * page, task and format stay in the URL. The Java reason parameter is sent under the plural
     * key reasons.
     */
    @FormUrlEncoded
    @Headers("Cache-control: no-cache")
    @POST("caller.php")
    Call<ResponseData> submitRating(@Query("page") String page, @Query("task") String task, @Query("format") String format
            , @Field("uid") String uid, @Field("sid") String sid, @Field("action") String action, @Field("reasons") String reason);

    /**
     * The review text travels as a form field in the POST body, so Retrofit form-encodes it
     * instead of putting it in the URL.
     */
    @FormUrlEncoded
    @POST("caller.php")
    Call<ResponseData> submitReview(@Query("page") String page, @Query("task") String task, @Query("format") String format
            , @Field("uid") String uid, @Field("sid") String sid, @Field("reviewText") String reviewText);

    /**
     * Apart from the routing values, only uid is sent, and the reply is decoded as a list of Goal.
     */
    @GET("caller.php")
    Call<ArrayList<Goal>> getGoal(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("uid") String uid);


    // Bookmarks & Progress
    @GET("caller.php")
    Call<Void> registerTokenUser(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("u") String uid, @Query("t") String token);


    /**
     * The path is refresh_session.php instead of caller.php, so no page or task is sent. Void
     * discards the body, and the no-cache header keeps each pulse from being answered out of a
     * cache.
     */
    @GET("refresh_session.php")
    @Headers("Cache-control: no-cache")
    Call<Void> SendPulse(@Query("src") String src, @Query("u") String userId, @Query("t") String token);


    /**
     * The u and b keys match those addBookMarks writes, so this reads back the bookmarks stored
     * for one user and book.
     */
    @GET("caller.php")
    Call<ArrayList<Bookmark>> getUserBookBookmarks(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("u") String userId, @Query("b") String bookId);


    /**
     * All seven progress values are Strings sent under short keys, and a null one is dropped
     * rather than sent empty.
     */
    @GET("caller.php")
    Call<ResponseData> updateProgress(@Query("page") String page, @Query("task") String task, @Query("format") String format
            , @Query("u") String uid, @Query("ss") String ss, @Query("fs") String fs,
                                      @Query("st") String st, @Query("et") String et, @Query("e") String e, @Query("rid") String rid);


    // Interactions
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ResponseData> updateBookRating(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("uid") String userid, @Query("itemid") String itemid,
                                        @Query("rating") String rating);

    /**
     * mid identifies the message. The reply is declared as a JSONObject rather than a model class.
     */
    @GET("caller.php")
    Call<JSONObject> messageread(@Query("page") String page, @Query("task") String task,
                                 @Query("mid") String mid, @Query("format") String format);

    /**
     * The three comment calls differ only in the id key: gid here, sid in getCommentsBook and lid
     * in getCommentsVideo.
     */
    @GET("caller.php")
    Call<ArrayList<Comments>> getComments(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("lng") String lng, @Query("gid") String gid);

    /**
     * The item is selected by sid, with the language under lng, in the same order as getComments.
     */
    @GET("caller.php")
    Call<ArrayList<Comments>> getCommentsBook(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("lng") String lng, @Query("sid") String sid);

    /**
     * The item is selected by lid, while the rest matches getComments.
     */
    @GET("caller.php")
    Call<ArrayList<Comments>> getCommentsVideo(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("lng") String lng, @Query("lid") String lid);

    // Progress

    @GET("caller.php")
    Call<JSONObject> updateWatchTime(@Query("page") String page, @Query("task") String task
            , @Query("format") String format, @Query("u") String u, @Query("v") String v, @Query("s") String s, @Query("st") String st, @Query("et") String et);


    // Gamification
    @GET("caller.php")
    Call<ArrayList<LeaderResponse>> getLeaderboard(@Query("page") String page, @Query("task") String task
            , @Query("uid") int uid, @Query("lng") String lng, @Query("format") String format);

    /**
     * uid, uh and gid are all ints, so each is always sent; a zero goes out as 0 instead of being
     * left out.
     */
    @GET("caller.php")
    Call<ArrayList<LeaderResponse>> getGameLeaderboard(@Query("page") String page, @Query("task") String task
            , @Query("uid") int uid, @Query("lng") String lng, @Query("format") String format
            , @Query("uh") int uh, @Query("gid") int gid);

    /**
     * The level goes out as l and the user as u. The no-cache header asks caches not to reuse an
     * earlier answer.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ResponseData> updateLevel(@Query("page") String page, @Query("task") String task
            , @Query("u") String u, @Query("l") String l, @Query("t") String t, @Query("format") String format);

    /**
     * The int uid is sent under uid here, while the three check calls below send the user id under
     * u.
     */
    @GET("caller.php")
    Call<ArrayList<AchievementsResponse>> getAchievementsList(@Query("page") String page,
                                                              @Query("task") String task, @Query("uid") int uid, @Query("format") String format);

    /**
     * This has the same signature as checkExerciseAchievements, so the server tells them apart
     * only by the task value.
     */
    @GET("caller.php")
    Call<ArrayList<AchievementsResponse>> checkLessonAchievements(@Query("page") String page,
                                                                  @Query("task") String task, @Query("u") int uid,
                                                                  @Query("rd") String rd, @Query("lng") String lng, @Query("format") String format);

    /**
     * The parameters match checkLessonAchievements key for key: u, rd, lng and format.
     */
    @GET("caller.php")
    Call<ArrayList<AchievementsResponse>> checkExerciseAchievements(@Query("page") String page,
                                                                    @Query("task") String task, @Query("u") int uid,
                                                                    @Query("rd") String rd, @Query("lng") String lng, @Query("format") String format);

    /**
     * It adds an int bid, so a book id is always sent, zero included, ahead of rd and lng.
     */
    @GET("caller.php")
    Call<ArrayList<AchievementsResponse>> checkStoryAchievements(@Query("page") String page,
                                                                 @Query("task") String task, @Query("u") int uid,
                                                                 @Query("bid") int bid, @Query("rd") String rd, @Query("lng") String lng, @Query("format") String format);

    /**
     * The int uid is always sent, and the reply is decoded as a list of SensitivityResponse.
     */
    @GET("caller.php")
    Call<ArrayList<SensitivityResponse>> getSensitivities(@Query("page") String page,
                                                          @Query("task") String task, @Query("uid") int uid, @Query("format") String format);

    /**
     * All chosen sensitivities must go in the single String s, so joining several values is up to
     * the caller.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<SetSensitivity> setSensitivities(@Query("page") String page,
                                          @Query("task") String task, @Query("u") int u,
                                          @Query("s") String s, @Query("format") String format);

    /**
     * This reads the groups whose choices setInterestsGroup writes, keyed by uid rather than u.
     */
    @GET("caller.php")
    Call<ArrayList<InterestResponse>> getInterestsGroup(@Query("page") String page,
                                                        @Query("task") String task, @Query("uid") int uid, @Query("format") String format);

    /**
     * As in setSensitivities, every choice goes in the one String i, and the user goes out under u
     * as an int.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<SetInterest> setInterestsGroup(@Query("page") String page,
                                        @Query("task") String task, @Query("u") int u,
                                        @Query("i") String i, @Query("format") String format);

    /**
     * The id is an int and is always sent; videoById sends the same id key as a String instead.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<Video> getVideoByID(@Query("page") String page,
                             @Query("task") String task, @Query("id") int id, @Query("format") String format);

    /**
     * The id goes out as given, so a null id drops the key, which the int version cannot do.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<Video> videoById(@Query("page") String page,
                          @Query("task") String task, @Query("id") String id, @Query("format") String format);

    /**
     * The int id is always sent, and the reply is decoded as a single Games object.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<Games> getGamesByID(@Query("page") String page,
                             @Query("task") String task, @Query("id") int id, @Query("format") String format);


    /**
     * The user id goes out under u, and the reply is decoded as Stats.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<Stats> getUserStatus(@Query("page") String page, @Query("task") String task,
                              @Query("u") String userid, @Query("format") String format);

    /**
     * This form POST goes to oauth2/v2/token with no page, task or format. The three values travel
     * as form fields, and the relative path resolves against the Retrofit base URL, so it reaches
     * a token endpoint only on an instance built for that host.
     */
    @FormUrlEncoded
    @Headers("Cache-control: no-cache")
    @POST("oauth2/v2/token")
    Call<TokenResponse> getToken(@Field("code") String code,
                                 @Field("client_secret") String clientSecret,
                                 @Field("client_id") String clientID);

    /**
     * uh, sid and uid are all Strings here and are dropped if null.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<WorkSheet>> getWorksheets(@Query("page") String page, @Query("task") String task,
                                             @Query("format") String format, @Query("uh") String uh, @Query("sid") String sid, @Query("uid") String uid
    );

    /**
     * This is keyed by wsid rather than sid and still decodes a list of WorkSheet, even for a
     * single sheet.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<WorkSheet>> checkWorksheet(@Query("page") String page, @Query("task") String task,
                                              @Query("format") String format, @Query("uh") String uh, @Query("wsid") String wsid, @Query("uid") String uid
    );

    /**
     * The ws part is a RequestBody, so it can carry file bytes with whatever media type the caller
     * sets, next to the uid and wsid parts.
     */
    @Headers("Cache-control: no-cache")
    @Multipart
    @POST("caller.php")
    Call<ResponseData> uploadWorksheet(@Query("page") String page, @Query("task") String task,
                                       @Query("format") String format,
                                       @Part("uid") RequestBody uid,
                                       @Part("wsid") RequestBody wsid,
                                       @Part("ws") RequestBody ws);

    /**
     * The recording is a MultipartBody.Part with no name in the annotation, so the caller must
     * build it with its own part name and file name.
     */
    @Multipart
    @POST("caller.php")
    Call<ResponseData> readingRecording(@Query("page") String page, @Query("task") String task,
                                        @Query("format") String format,
                                        @Part("uid") RequestBody uid,
                                        @Part("sid") RequestBody sid,
                                        @Part MultipartBody.Part recording);

    /**
     * Only the user, under u, and the routing values are sent; the no-cache header keeps the check
     * current.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ResponseData> checkyos(@Query("page") String page, @Query("task") String task,
                                @Query("u") String uid, @Query("format") String format);

    /**
     * yos is sent as a String under the key yos, which is the same name as in the task and method.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ResponseData> updateyos(@Query("page") String page, @Query("task") String task,
                                 @Query("u") String uid, @Query("yos") String yos, @Query("format") String format);

    /**
     * uh and u are both Strings, and the reply is decoded as Gems.
     */
    @GET("caller.php")
    Call<Gems> getGems(@Query("page") String page, @Query("task") String task,
                       @Query("format") String format, @Query("uh") String uh, @Query("u") String u);

    /**
     * The game choice goes out under g, and the reply is decoded as UnlockGames.
     */
    @GET("caller.php")
    Call<UnlockGames> unlockGames(@Query("page") String page, @Query("task") String task,
                               @Query("format") String format, @Query("uh") String uh, @Query("u") String u, @Query("g") String g);

    /**
     * The amount goes out as the String gems, so the caller formats the number, and the reply is
     * decoded as UnlockGames like unlockGames.
     */
    @GET("caller.php")
    Call<UnlockGames> collectGem(@Query("page") String page, @Query("task") String task,
                              @Query("format") String format, @Query("uh") String uh, @Query("u") String u, @Query("gems") String gems);

    /**
     * The gid and p keys are added to uh and u, and the reply is again decoded as UnlockGames.
     */
    @GET("caller.php")
    Call<UnlockGames> collectDiamond(@Query("page") String page, @Query("task") String task, @Query("format") String format
            , @Query("uh") String uh, @Query("u") String uid, @Query("gid") String gid, @Query("p") String p);

    /**
     * m is passed through as a String, and the reply is decoded as a list of Games.
     */
    @GET("caller.php")
    Call<ArrayList<Games>> getGames(@Query("page") String page, @Query("task") String task,
                                    @Query("format") String format, @Query("uh") String uh, @Query("u") String uid, @Query("m") String m);

    /**
     * Only the three routing values are sent, and there is no no-cache header, so a client cache,
     * if configured, could return an earlier time.
     */
    @GET("caller.php")
    Call<ResponseData> getServerTime(@Query("page") String page, @Query("task") String task, @Query("format") String format);

    /**
     * uid and gid are ints, sent under u and gid, so both are always present in the URL.
     */
    @GET("caller.php")
    @Headers("Cache-control: no-cache")
    Call<ResponseData> getGamesScore(@Query("page") String page, @Query("task") String task,
                                     @Query("format") String format, @Query("u") int uid, @Query("gid") int gid);


    /**
     * uid and eml are both Strings in the query string, and the reply is decoded as a generic
     * ResponseData.
     */
    @GET("caller.php")
    Call<ResponseData> sendWrongfulDeactivation(@Query("page") String page,
                                                @Query("task") String task, @Query("format") String format,
                                                @Query("uid") String uid, @Query("eml") String eml);

    @GET
    Call<ResponseBody> fetchBase64Image(@Url String imageUrl);

    /**
     * This call has no parameters at all: the relative path geolocation2 resolves against the
     * Retrofit base URL, and the reply is decoded as UserLocation.
     */
    @GET("geolocation2")
    Call<UserLocation> getUserCountry();

}
