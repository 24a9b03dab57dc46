/*
 * Checks the storage layer and the translator against a fresh install. It covers database creation
 * and migration, row insert/query/delete through DbTasks, the daily limits kept in SharePrefs, and
 * TranslateUtils in offline and online modes. Online mode runs against local HTTP servers reached
 * through the JVM proxy settings. Each check drains queued work with idle or waitUntil before
 * reading what the callbacks recorded.
 */
package app.universal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;
import com.xz.arabic.persian.translator.AppTestBase;
import com.xz.arabic.persian.translator.trans.TranslateUtils;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.universal.db.AppDatabase;
import app.universal.db.DbTasks;
import app.universal.db.ListCallback;
import app.universal.db.ResultCallback;
import app.universal.db.TranslateBean;
import app.universal.prefs.SharePrefs;
import mtserver.TranslateServer;

public class DataTest extends AppTestBase {

    /** Records what a DbTasks or TranslateUtils callback was told. */
    private static class Answer implements ResultCallback, ListCallback, TranslateUtils.TranslateResponse {
        /**
         * Each callback appends in arrival order. Messages and errors get a prefix, so an
         * assertion can tell them from results.
         */
        final List<Object> got = new ArrayList<>();

        public void onSuccess(String s) {
            got.add(s);
        }

        public void onSuccess(List list) {
            // Rows are flattened into got, so row i of a query is got.get(i).
            got.addAll(list);
        }

        public void onMessage(String msg) {
            got.add("message:" + msg);
        }

        public void onError(String error) {
            got.add("error:" + error);
        }
    }

    private static List<String> columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("pragma table_info(translate)", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1));
            }
        }
        return names;
    }

    @Test
    public void aFreshDatabaseHasSchemaVersionTwo() {
        // A new database here, since AppTestBase clears AppDatabase's static instance before each
        // test.
        SQLiteDatabase db = AppDatabase.getDatabase(app);
        assertEquals(2, db.getVersion());
        // The column order matches TranslateBean's declared fields.
        assertEquals(Arrays.asList("id", "originLan", "strResult", "strOrigin"), columns(db));
    }

    @Test
    public void aVersionOneDatabaseIsMigratedKeepingItsRows() {
        // On a fresh install the database directory is absent, so it is created before opening the
        // file directly.
        app.getDatabasePath("application.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("application.db"), null);
        // This version-one schema has no originLan column.
        old.execSQL("CREATE TABLE translate (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, strResult nvarchar, strOrigin nvarchar)");
        ContentValues row = new ContentValues();
        row.put("strOrigin", "old");
        row.put("strResult", "kept");
        old.insert("translate", null, row);
        // Stamping version 1 makes the next open through AppDatabase run the upgrade to 2.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = AppDatabase.getDatabase(app);
        assertEquals(2, db.getVersion());
        assertTrue(columns(db).contains("originLan"));
        Answer answer = new Answer();
        // Reading the old row through the bean checks that the migrated table still maps to
        // TranslateBean and that the row survived.
        DbTasks.queryRows(app, "select * from translate", null, TranslateBean.class, answer);
        // Runs the posted callback; AsyncTask work already ran inline because of AppTestBase's
        // executor override.
        idle();
        TranslateBean bean = (TranslateBean) answer.got.get(0);
        assertEquals("kept", bean.getStrResult());
    }

    @Test
    public void rowsAreInsertedQueriedAndDeletedById() {
        TranslateBean bean = new TranslateBean();
        bean.setStrOrigin("سلام");
        bean.setStrResult("[ar] سلام");
        Answer inserted = new Answer();
        DbTasks.insertBean(app, bean, inserted);
        // A bean with every field null also inserts successfully.
        DbTasks.insertBean(app, new TranslateBean(), inserted);
        idle();
        assertEquals(Arrays.asList("success", "success"), inserted.got);

        Answer rows = new Answer();
        DbTasks.queryRows(app, "select * from translate order by id desc", null, TranslateBean.class, rows);
        idle();
        // Ordered by id descending, so index 0 is the empty bean inserted last.
        TranslateBean empty = (TranslateBean) rows.got.get(0);
        TranslateBean first = (TranslateBean) rows.got.get(1);
        // The null fields of the empty bean come back as empty strings, not null.
        assertEquals("", empty.getStrOrigin());
        assertEquals("", empty.getOriginLan());
        assertEquals("[ar] سلام", first.getStrResult());

        Answer deleted = new Answer();
        String[] id = {String.valueOf(first.getId())};
        DbTasks.deleteRows(app, "translate", "id", id, deleted);
        DbTasks.deleteRows(app, "translate", "id", id, deleted);
        idle();
        // The second delete of the same id matches no row and answers onMessage("error"), not
        // success.
        assertEquals(Arrays.asList("success", "message:error"), deleted.got);
    }

    @Test
    public void queriesAndInsertsThatCannotBeMappedAnswerError() {
        Answer answer = new Answer();
        // A column with no matching bean field makes the whole query fail.
        DbTasks.queryRows(app, "select 1 as notAField", null, TranslateBean.class, answer);
        // A missing table also answers error instead of throwing to the caller.
        DbTasks.queryRows(app, "select * from nowhere", null, TranslateBean.class, answer);
        // An object whose fields are not the table's columns cannot be inserted.
        DbTasks.insertBean(app, new Answer(), answer);
        idle();
        assertEquals(Arrays.asList("message:error", "message:error", "message:error"), answer.got);
    }

    private static String today() {
        // Uses the same yyyy/MM/dd form as the dates the prefs store.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
    }

    @Test
    public void interstitialsStopAfterThreeShowsOrOneClickADay() {
        // Updating before any record exists leaves the key empty.
        SharePrefs.updateChapingInfo(app, true, false);
        assertEquals("", SharePrefs.getValue(app, "show_chaping_info", ""));
        assertTrue(SharePrefs.canShowChapingInfo(app));
        // The first check writes today's record as date-shows-clicks with both counts at zero.
        assertEquals(today() + "-0-0", SharePrefs.getValue(app, "show_chaping_info", ""));
        // After shows 1 and 2 the check still allows one; after the third it refuses.
        for (int shown = 1; shown <= 3; shown++) {
            SharePrefs.updateChapingInfo(app, true, false);
            assertEquals(shown <= 2, SharePrefs.canShowChapingInfo(app));
        }

        // A record from an earlier day passes even with a high show count.
        SharePrefs.putValue(app, "show_chaping_info", "2000/01/01-5-0");
        assertTrue(SharePrefs.canShowChapingInfo(app));
        // One click on the same day blocks further interstitials.
        SharePrefs.updateChapingInfo(app, false, true);
        assertFalse(SharePrefs.canShowChapingInfo(app));
    }

    @Test
    public void theSplashShowsOnceADay() {
        assertTrue(SharePrefs.canShowSplash(app));
        // Passing false does not use up the day's splash; passing true does.
        SharePrefs.updateSplashInfo(app, false);
        assertTrue(SharePrefs.canShowSplash(app));
        SharePrefs.updateSplashInfo(app, true);
        assertFalse(SharePrefs.canShowSplash(app));
        // A splash record from an earlier day allows it again.
        SharePrefs.putValue(app, "show_splash_info", "2000/01/01-1");
        assertTrue(SharePrefs.canShowSplash(app));
    }

    @Test
    public void theFirstOpenOfADayIsRecognised() {
        // On a fresh install the first check gives {true, false} and a second check the same day
        // gives {false, true}.
        assertArrayEquals(new boolean[]{true, false}, SharePrefs.checkFirstOpenToday(app));
        assertArrayEquals(new boolean[]{false, true}, SharePrefs.checkFirstOpenToday(app));
        // Moving the install date to an earlier day makes the next check give {true, true}, then
        // {false, true} again.
        SharePrefs.putValue(app, "install_date", "2000/01/01");
        assertArrayEquals(new boolean[]{true, true}, SharePrefs.checkFirstOpenToday(app));
        assertArrayEquals(new boolean[]{false, true}, SharePrefs.checkFirstOpenToday(app));
    }

    @Test
    public void translateUtilsPicksTheDirectionFromTheLabelInBothModes() throws Exception {
        // translateText needs an activity, so the main screen is launched first.
        launch();
        Answer offline = new Answer();
        // With no setting changed the text goes through the offline path, and the answer is the
        // tagged string asserted below.
        new TranslateUtils().translateText(activity, "Persian", "سلام", offline);
        idle();
        assertEquals(Arrays.asList("[ar] سلام"), offline.got);

        // Port 0 lets the system pick a free port. The proxy properties send the app's HTTP
        // requests to this server unchanged.
        HttpServer server = TranslateServer.start(0);
        try {
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            // Switches TranslateUtils to the online path that goes through the local server.
            SharePrefs.setOfflineTranslate(app, false);
            Answer online = new Answer();
            new TranslateUtils().translateText(activity, "Persian", "سلام", online);
            new TranslateUtils().translateText(activity, "Arabic", "مرحبا", online);
            // Both requests run off the main thread and may answer in either order, hence the wait
            // and containsAll.
            waitUntil(() -> online.got.size() == 2);
            assertTrue(online.got.containsAll(Arrays.asList("[ar] سلام", "[fa] مرحبا")));
        } finally {
            server.stop(0);
        }
        // An answer whose Code is not 200 is reported as an error.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            byte[] out = "{\"Code\":\"500\",\"Message\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            // The exact body length is declared before the body is written.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        busy.start();
        try {
            // Only the port changes; proxyHost is still localhost from above.
            System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
            Answer failed = new Answer();
            new TranslateUtils().translateText(activity, "Arabic", "مرحبا", failed);
            waitUntil(() -> failed.got.size() == 1);
            // The server's "busy" message is not passed on; onError receives the literal "error".
            assertEquals(Arrays.asList("error:error"), failed.got);
        } finally {
            busy.stop(0);
        }
    }
}
