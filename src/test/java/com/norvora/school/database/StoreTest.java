/*
 * Checks the device's SQLite stores through the model classes' static helpers under Robolectric: a
 * User row round-trips field for field, saved accounts sort by last login, books are picked by a
 * list of ids, and one book's pages come back in page order. Before each test clearStores empties
 * the user, book and page tables, so each test sees only the rows it writes. The helpers account,
 * user and fields convert between a 37-string array and a User, so one array both builds an
 * account and states what must come back.
 */
package com.norvora.school.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvora.school.db.SchoolOpenHelper;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Page;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The device stores that the accounts and library jobs rest on: saved accounts, books and pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The exact names and order that "select *" on UserInfo must report; fields() reads the
     * getters in the same order, so index i of a saved array lines up with column i, e.g. 4 is
     * _password, 6 is _classid and 9 is _lastlogindate.
     */
    private static final String[] USER_COLUMNS = {"_userid", "_firstnamear", "_lastnamear", "_username",
            "_password", "_birthdate", "_classid", "_token", "_photo", "_lastlogindate", "_score",
            "_usertypecode", "_schoolid", "_locale", "_firstnameen", "_lastnameen", "_email", "_enabled",
            "_notes", "_createddate", "_gender", "_escore", "_pscore", "_devicetoken", "_createdby",
            "_mobile", "_lastupdate", "_firstname", "_lastname", "_logo", "_interests", "_sensitivities",
            "_base64", "_ssotoken", "_free", "_subid", "_adenabled"};

    /**
     * The Robolectric application, taken again before each test.
     */
    private Context context;

    @Before
    public void clearStores() {
        context = RuntimeEnvironment.getApplication();
        // The helper is a singleton, so rows of an earlier test would still be there.
        SQLiteDatabase db = SchoolOpenHelper.getInstance(context).getWritableDatabase();
        // A null where clause deletes every row; these three tables are the ones the tests below
        // write, so counts and positions such as get(0) refer only to rows written in that test.
        db.delete("UserInfo", null, null);
        db.delete(UserBookClass.TABLE_NAME, null, null);
        db.delete(BookPageClass.TABLE_NAME, null, null);
    }

    /** The 37 constructor arguments: the id, then "v1" to "v36", with the login date given. */
    private static String[] account(String id, String lastLogin) {
        // One slot per column of USER_COLUMNS.
        String[] values = new String[37];
        values[0] = id;
        // Every slot gets its own text, e.g. slot 3 (username) is "v3", so a field read back from
        // the wrong column shows up as a mismatch.
        for (int i = 1; i < 37; i++) {
            values[i] = "v" + i;
        }
        // Slot 9 is _lastlogindate, the value the accounts list is ordered by.
        values[9] = lastLogin;
        return values;
    }

    /**
     * Hands the array to the 37-argument constructor by position, so the round trip passes only
     * while that argument order matches USER_COLUMNS.
     */
    private static User user(String[] v) {
        return new User(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12],
                v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25],
                v[26], v[27], v[28], v[29], v[30], v[31], v[32], v[33], v[34], v[35], v[36]);
    }

    /** Every field, in the column order of UserInfo. */
    private static String[] fields(User u) {
        // Same order as USER_COLUMNS, so assertArrayEquals against the saved array compares column
        // by column.
        return new String[]{u.getUserid(), u.getFirstnamear(), u.getLastnamear(), u.getUsername(),
                u.getPassword(), u.getBirthdate(), u.getClassid(), u.getToken(), u.getPhoto(),
                u.getLastlogindate(), u.getScore(), u.getUsertypecode(), u.getSchoolid(), u.getLocale(),
                u.getFirstnameen(), u.getLastnameen(), u.getEmail(), u.getEnabled(), u.getNotes(),
                u.getCreateddate(), u.getGender(), u.getEscore(), u.getPscore(), u.getDevicetoken(),
                u.getCreatedby(), u.getMobile(), u.getLastupdate(), u.getFirstname(), u.getLastname(),
                u.getLogo(), u.getInterests(), u.getSensitivities(), u.getBase64Profile(), u.getSsotoken(),
                u.getFree(), u.getSubID(), u.getAdEnabled()};
    }

    @Test
    public void anAccountComesBackFieldForFieldInColumnOrder() {
        // The table is still empty here; a cursor reports its column names even with no rows, so
        // this checks the schema alone.
        Cursor cursor = SchoolOpenHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select * from UserInfo", null);
        assertArrayEquals(USER_COLUMNS, cursor.getColumnNames());
        cursor.close();

        // The id is text in the row but passed as the int 42 to getUser, deleteUser and Exists.
        String[] saved = account("42", "2024-10-01 08:00:00");
        assertTrue(User.createUser(context, user(saved)));
        // The password is never kept on the device, and createUser and updateUser write no
        // _classid, so it reads back as the text "null".
        saved[4] = "";
        saved[6] = "null";
        // The single lookup and the full list must give the same fields; the list holds only this
        // row because clearStores emptied the table.
        assertArrayEquals(saved, fields(User.getUser(context, 42)));
        assertArrayEquals(saved, fields(User.getAllUsers(context).get(0)));

        // Only the username changes and the id stays, so updateUser must rewrite the existing row
        // for getUser(42) to see the new name.
        saved[3] = "renamed";
        assertTrue(User.updateUser(context, user(saved)));
        assertEquals("renamed", User.getUser(context, 42).getUsername());
        // After the delete, getUser gives null rather than throwing, and Exists reports false.
        assertTrue(User.deleteUser(context, 42));
        assertNull(User.getUser(context, 42));
        assertFalse(User.Exists(context, 42));
    }

    @Test
    public void savedAccountsComeNewestLoginFirst() {
        // Seconds are set to zero; milliseconds keep the current clock's value.
        Calendar older = Calendar.getInstance();
        // The older login has the later hour (23 against 8) but an earlier day, so an ordering by
        // time of day alone would put it first.
        older.set(2024, Calendar.SEPTEMBER, 30, 23, 0, 0);
        Calendar newer = Calendar.getInstance();
        newer.set(2024, Calendar.OCTOBER, 1, 8, 0, 0);
        // getDateString turns each Date into the text stored in _lastlogindate.
        User.createUser(context, user(account("1", AppUtils.getDateString(older.getTime()))));
        User.createUser(context, user(account("2", AppUtils.getDateString(newer.getTime()))));

        // Account 1 was inserted first, so finding 2 first shows the list is sorted newest login
        // first rather than returned in insertion order.
        ArrayList<User> users = User.getAllUsers(context);
        assertEquals("2", users.get(0).getUserid());
        assertEquals("1", users.get(1).getUserid());
    }

    /**
     * Only the id and the title vary; the last argument is the publication date checked when the
     * book is read back.
     */
    private static Books book(String id) {
        return new Books(id, "title" + id, "cover", "4", "5-7", "about", "", "author", "narrator",
                "publisher", "1", "1", "12", "0", "0", "0", "2024-05-06");
    }

    /**
     * Keeps the returned order, so the assertions check ordering as well as membership.
     */
    private static List<String> ids(List<Books> books) {
        List<String> ids = new ArrayList<>();
        for (Books b : books) {
            ids.add(b.getId());
        }
        return ids;
    }

    @Test
    public void booksComeByCategoryIds() {
        // Book 2 is stored but left off the shelf, so it must not be returned.
        for (String id : new String[]{"1", "2", "3"}) {
            Books.createBook(context, book(id));
        }
        // The shelf lists 3 before 1 and also 99, which has no stored book.
        String[] shelf = {"3", "1", "99"};

        // With true the result is 1 then 3, ascending id and not shelf order, and neither 2 nor
        // the unknown 99 appears.
        assertEquals(List.of("1", "3"), ids(Books.getAllBookByCatIDs(context, shelf, true)));
        // The four-argument form with false, true keeps the shelf's order, 3 then 1.
        assertEquals(List.of("3", "1"), ids(Books.getAllBookByCatIDs(context, shelf, false, true)));
        // A shelf of unknown ids gives an empty list, not null.
        assertTrue(Books.getAllBookByCatIDs(context, new String[]{"99"}, true).isEmpty());

        Books stored = Books.getBook(context, 3);
        assertEquals("title3", stored.getTitle());
        // The date text must come back unchanged from the stored row.
        assertEquals(book("3").getPubdate(), stored.getPubdate());
        // deleteAllBook reports success and leaves no book 3 behind.
        assertTrue(Books.deleteAllBook(context));
        assertFalse(Books.isExistBook(context, 3));
    }

    @Test
    public void pagesComeInPageOrder() {
        // Stored as 10, 2, 1: neither insertion order nor text order of the numbers (where "10"
        // comes before "2") gives 1, 2, 10, so only a numeric sort passes.
        for (int number : new int[]{10, 2, 1}) {
            assertTrue(Page.createPages(context, new Page(7, number, "text", "img", "a7_p" + number + ".mp3", "")));
        }
        // A page of another book that must not appear among book 7's pages.
        Page.createPages(context, new Page(8, 1, "other book", "img", "a8_p1.mp3", ""));

        ArrayList<Page> pages = Page.getBookPages(context, 7);
        assertEquals(3, pages.size());
        assertEquals(1, pages.get(0).getPageNumber());
        assertEquals(2, pages.get(1).getPageNumber());
        assertEquals(10, pages.get(2).getPageNumber());
        // The audio name of the last page matches page 10, so the fields of each page come from
        // one row.
        assertEquals("a7_p10.mp3", pages.get(2).getPageAudioURI());

        // Lookup is by book and page number together; page 3 was never stored for book 7.
        assertTrue(Page.pageExists(context, 7, 2));
        assertFalse(Page.pageExists(context, 7, 3));
        // An unknown book gives an empty list.
        assertTrue(Page.getBookPages(context, 99).isEmpty());
    }
}
