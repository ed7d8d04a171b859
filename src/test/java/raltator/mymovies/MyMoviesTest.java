/*
 * Drives the app's activities under Robolectric the way a user would: it launches MainActivity
 * from its launcher intent, long-presses rows to reach the popup menu, clicks buttons found by
 * their label text, and hands each child activity's result back to MainActivity by hand. Web
 * searches and poster downloads go to a local OmdbStandIn HTTP server that starts once per class,
 * and the JVM's http proxy properties route the app's own URLs to it. Most tests write
 * MyMovies.txt before launching, and the static movie list is emptied before each test. The fields
 * main and started tie launch, next and returnResult together, so they must be called in that
 * order.
 */
package raltator.mymovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import omdb.OmdbStandIn;

/** The app's jobs, driven as a user would, with the OMDb stand-in as the web. */
@RunWith(RobolectricTestRunner.class)
public class MyMoviesTest {

    /**
     * Each record is six CRLF-ended lines, as the file assertions show: id, title, description,
     * year, image URL (empty here) and rating.
     */
    private static final String MANUAL = "tt0000001\r\nAlpha\r\nFirst one\r\n2001\r\n\r\n4.0\r\n";
    private static final String SECOND = "tt0000002\r\nBeta\r\nSecond one\r\n2002\r\n\r\n2.5\r\n";
    private static HttpServer standIn;
    private MainActivity main;
    private Intent started;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, and the chosen port is read back from
        // getAddress for the proxy setting.
        standIn = OmdbStandIn.start(0);
        // With these properties set, HttpURLConnection sends every plain-http request to the local
        // server and puts the absolute URL in the request line, so the app's URLs are left as they
        // are.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
    }

    @AfterClass
    public static void stopStandIn() {
        // stop(0) closes at once, and the proxy properties are cleared so that later code in the
        // same JVM connects directly.
        standIn.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void clearStaticList() {
        // The app keeps its list in a static field, which outlives each test's activity.
        if (MainActivity.movieListArray != null) {
            MainActivity.movieListArray.clear();
        }
    }

    @Test
    public void launchShowsMoviesFromFileOrAnEmptyList() throws Exception {
        // No file has been written in this test, so the first launch shows an empty list.
        ActivityController<MainActivity> first = launch();
        assertEquals(0, list().getCount());
        // The first activity is destroyed before the file is written, because destroying it saves
        // the list, as the exit test shows, and would otherwise overwrite the two records with the
        // empty list.
        first.pause().stop().destroy();

        writeFile(MANUAL + SECOND);
        launch();
        assertEquals(2, list().getCount());
        View row = row(1);
        assertEquals("Beta", text(row, R.id.listItemMovieTitle));
        assertEquals("2002", text(row, R.id.listItemYear));
        assertEquals("Second one", text(row, R.id.listItemDescription));
        RatingBar rating = (RatingBar) row.findViewById(R.id.ratingBarMovieList);
        assertEquals(2.5f, rating.getRating(), 0);
        // The list's rating bar only shows the stored rating and can't be changed from the row.
        assertTrue(rating.isIndicator());
    }

    @Test
    public void addManuallyFromThePopup() throws Exception {
        writeFile(MANUAL);
        launch();
        popup(0, R.id.menuAddManually);
        AddOrEditMovieActivity form = next(AddOrEditMovieActivity.class);
        // A form opened for a new movie hides the image view, since there is no poster to show.
        assertEquals(View.GONE, form.findViewById(R.id.movieImage).getVisibility());
        type(form, R.id.editTextTitle, "Gamma");
        type(form, R.id.editTextDescription, "Third one");
        type(form, R.id.editTextYear, "2003");
        ((RatingBar) form.findViewById(R.id.ratingBarEditable)).setRating(3);
        click(form, R.string.ok);
        // The movie is only appended once MainActivity receives the form's result, so the list is
        // checked after this call.
        returnResult(form);

        assertEquals(2, list().getCount());
        Movie added = MainActivity.movieListArray.get(1);
        assertEquals("Gamma", added.getTitle());
        assertEquals("Third one", added.getDescription());
        assertEquals("2003", added.getYear());
        // The id is made up locally rather than taken from OMDb: "tt", digits and a trailing "m",
        // which is all the assertion checks.
        assertTrue(added.getId().matches("tt\\d+m"));
        assertEquals(3f, added.getRating(), 0);
        assertEquals("Gamma", text(row(1), R.id.listItemMovieTitle));
    }

    @Test
    public void manualFormRefusesABlankTitleAndCancelAddsNothing() throws Exception {
        writeFile(MANUAL);
        launch();
        popup(0, R.id.menuAddManually);
        AddOrEditMovieActivity form = next(AddOrEditMovieActivity.class);
        // A title of spaces only counts as blank, so OK shows the error toast and the form stays
        // open.
        type(form, R.id.editTextTitle, "   ");
        click(form, R.string.ok);
        assertEquals(form.getString(R.string.enter_movie_title_error), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        click(form, R.string.cancel);
        assertTrue(form.isFinishing());
        // Cancel still finishes the form, but its result adds nothing, so the list keeps its one
        // record.
        returnResult(form);
        assertEquals(1, list().getCount());
    }

    @Test
    public void tapEditsTheRowInPlaceAndTheRatingClears() throws Exception {
        writeFile(MANUAL + SECOND);
        launch();
        list().performItemClick(row(0), 0, 0);
        AddOrEditMovieActivity form = next(AddOrEditMovieActivity.class);
        // The form loads its image in the background; Alpha has an empty image URL, and once that
        // work ends the fallback drawable imagebkg is shown.
        finishBackgroundWork();
        assertEquals("Alpha", ((EditText) form.findViewById(R.id.editTextTitle)).getText().toString());
        assertEquals(4f, ((RatingBar) form.findViewById(R.id.ratingBarEditable)).getRating(), 0);
        ImageView image = (ImageView) form.findViewById(R.id.movieImage);
        assertEquals(R.drawable.imagebkg, shadowOf(image.getDrawable()).getCreatedFromResId());

        type(form, R.id.editTextTitle, "Alpha Two");
        click(form, R.string.clear_rating);
        click(form, R.string.ok);
        // Editing replaces the tapped row in place: the id and position stay the same, Beta stays
        // second and the cleared rating is stored as 0.
        returnResult(form);

        assertEquals(2, list().getCount());
        Movie edited = MainActivity.movieListArray.get(0);
        assertEquals("Alpha Two", edited.getTitle());
        assertEquals("tt0000001", edited.getId());
        assertEquals(0f, edited.getRating(), 0);
        assertEquals("Beta", MainActivity.movieListArray.get(1).getTitle());
    }

    @Test
    public void popupDeleteRemovesThePressedRow() throws Exception {
        writeFile(MANUAL + SECOND);
        launch();
        // Deleting from the popup of row 1 removes Beta, leaving Alpha alone at row 0.
        popup(1, R.id.menuDeleteMovie);
        assertEquals(1, list().getCount());
        assertEquals("Alpha", text(row(0), R.id.listItemMovieTitle));
    }

    @Test
    public void deleteAllAsksAndOnlyYesEmptiesTheList() throws Exception {
        writeFile(MANUAL + SECOND);
        launch();
        shadowOf(main).clickMenuItem(R.id.menuDeleteAll);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the messages that the button click queued, so the dialog's
        // state and the list are settled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, list().getCount());

        shadowOf(main).clickMenuItem(R.id.menuDeleteAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list().getCount());
    }

    @Test
    public void exitOrBackgroundSavesTheListAndTheNextLaunchShowsIt() throws Exception {
        writeFile(MANUAL + SECOND);
        ActivityController<MainActivity> controller = launch();
        popup(0, R.id.menuDeleteMovie);
        // Exit only finishes the activity; the file holds the remaining record once the activity
        // is destroyed.
        shadowOf(main).clickMenuItem(R.id.menuExit);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("tt0000002", "Beta", "Second one", "2002", "", "2.5"), readFile());

        controller = launch();
        assertEquals(1, list().getCount());
        assertEquals("Beta", text(row(0), R.id.listItemMovieTitle));

        // Sent to the background, where the system may end the process without onDestroy.
        popup(0, R.id.menuDeleteMovie);
        controller.pause().stop();
        // Zero lines after pause and stop shows that the list, now empty, was saved without
        // onDestroy.
        assertEquals(0, readFile().size());
    }

    @Test
    public void searchByButtonAndEnterShowsMatchingMovies() throws Exception {
        launch();
        click(main, R.string.add_movie);
        AddMovieFromWebActivity web = next(AddMovieFromWebActivity.class);
        // The server trims the query, and every word must appear in a title, ignoring case; the
        // three river titles come back in the order of its data.
        search(web, "river ");
        assertEquals(Arrays.asList("The Silent River, 1987", "River of Stars, 1994", "Moon over the River, 2015"),
                results(web));

        EditText search = (EditText) web.findViewById(R.id.editTextSearch);
        search.setText("star harbor");
        // Enter is sent as both a key press and a key release, and the search then runs without
        // the button.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        finishBackgroundWork();
        assertEquals(Arrays.asList("Star Harbor, 2003"), results(web));
    }

    @Test
    public void searchThatFindsNothingOrFailsShowsAnEmptyListAndWhy() throws Exception {
        launch();
        click(main, R.string.add_movie);
        AddMovieFromWebActivity web = next(AddMovieFromWebActivity.class);
        search(web, "river");
        // The second search replaces the earlier results with an empty list, and the toast shows
        // the Error text from the server's answer.
        search(web, "nothing like this");
        assertEquals(0, results(web).size());
        assertEquals("No movie matches the search.", ShadowToast.getTextOfLatestToast());

        // Nothing listens on port 1, so the connection is refused and the toast shows the
        // exception's toString, which starts with its class name; the finally block restores the
        // port for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            click(web, R.string.search);
            finishBackgroundWork();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));
    }

    @Test
    public void pickAResultRateItAndAddIt() throws Exception {
        writeFile(MANUAL);
        launch();
        popup(0, R.id.menuAddFromWeb);
        AddMovieFromWebActivity web = next(AddMovieFromWebActivity.class);
        search(web, "harbor");
        ListView results = (ListView) web.findViewById(R.id.listViewResult);

        // Result 1 is The Last Harbor; its dialog shows the title with the year in brackets, and
        // Cancel closes only the dialog, leaving the search screen open.
        results.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The Last Harbor (2011)", ((TextView) dialog.findViewById(R.id.textViewDialogMovieTitle)).getText());
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(web.isFinishing());

        // Result 0 is Star Harbor; Clear rating sets the bar back to 0 before the final 3.5 is
        // chosen.
        results.performItemClick(null, 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        RatingBar rating = (RatingBar) dialog.findViewById(R.id.ratingBar);
        rating.setRating(5);
        dialog.findViewById(R.id.buttonClearRating).performClick();
        assertEquals(0f, rating.getRating(), 0);
        rating.setRating(3.5f);
        dialog.findViewById(R.id.buttonOK).performClick();
        returnResult(web);

        assertEquals(2, list().getCount());
        Movie added = MainActivity.movieListArray.get(1);
        assertEquals("Star Harbor", added.getTitle());
        assertEquals("2003", added.getYear());
        // Search results carry no plot, so the added movie's description is empty.
        assertEquals("", added.getDescription());
        assertEquals("tt0100003", added.getId());
        // The poster URL keeps the omdbapi.com host because the server builds it from the
        // request's Host header, which the proxied request keeps.
        assertEquals("http://www.omdbapi.com/posters/tt0100003.png", added.getImageURL());
        assertEquals(3.5f, added.getRating(), 0);
    }

    @Test
    public void editShowsTheDownloadedPosterOrTheFallback() throws Exception {
        // The first record's poster is served as a 20-pixel-wide image; the test expects the
        // second one to fall back to imagebkg because the server has no poster for it.
        writeFile("tt0100003\r\nStar Harbor\r\n\r\n2003\r\nhttp://www.omdbapi.com/posters/tt0100003.png\r\n3.5\r\n"
                + "tt0100099\r\nLost Poster\r\n\r\n2000\r\nhttp://www.omdbapi.com/posters/tt0100099.png\r\n1.0\r\n");
        launch();
        list().performItemClick(row(0), 0, 0);
        AddOrEditMovieActivity form = next(AddOrEditMovieActivity.class);
        finishBackgroundWork();
        ImageView image = (ImageView) form.findViewById(R.id.movieImage);
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Once loading has ended, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list().performItemClick(row(1), 1, 1);
        form = next(AddOrEditMovieActivity.class);
        finishBackgroundWork();
        image = (ImageView) form.findViewById(R.id.movieImage);
        assertEquals(R.drawable.imagebkg, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    // MainActivity as Android starts it: through the launcher intent that the manifest declares.
    private ActivityController<MainActivity> launch() {
        // The intent comes from the package manager, so the launch also checks that the manifest
        // declares MainActivity as the launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("raltator.mymovies");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        return controller;
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listViewMovies);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row view for that position instead of
        // reusing a view.
        return list().getAdapter().getView(position, null, list());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void popup(int position, int item) {
        // The long-click listener is called directly, and the item is then run by its id on the
        // latest popup menu, as tapping it would.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(position), position, position);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private <T extends Activity> T next(Class<T> type) {
        // The intent that MainActivity started is kept in started so that returnResult can answer
        // the same request.
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private void returnResult(Activity child) {
        assertTrue(child.isFinishing());
        // The child's result code and intent go back to MainActivity as the answer to the stored
        // intent.
        shadowOf(main).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Searches the window's view tree for the label's text and clicks the first match that is a
     * Button, so a text view with the same label is skipped.
     */
    private static void click(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
        // A missing button fails the test here instead of letting the test go on silently.
        throw new AssertionError("no button " + activity.getString(label));
    }

    private static void search(AddMovieFromWebActivity web, String text) throws Exception {
        type(web, R.id.editTextSearch, text);
        click(web, R.string.search);
        finishBackgroundWork();
    }

    private static List<String> results(AddMovieFromWebActivity web) {
        ListView results = (ListView) web.findViewById(R.id.listViewResult);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Each result is compared by the Movie's toString, which the assertions show as
            // "Title, Year".
            shown.add(results.getAdapter().getItem(i).toString());
        }
        return shown;
    }

    // AsyncTasks run one after another on a real thread: once a marker behind them has run, their
    // results wait on the main looper.
    private static void finishBackgroundWork() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // If the tasks don't finish within 10 seconds, get throws and the test fails instead of
        // hanging.
        marker.get(10, TimeUnit.SECONDS);
        // Idling runs onPostExecute and any other posted work from the finished tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void writeFile(String content) throws Exception {
        // The file goes to the app's files directory, where MainActivity reads it on launch.
        Files.write(file().toPath(), content.getBytes("UTF-8"));
    }

    private List<String> readFile() throws Exception {
        // readAllLines also splits on CRLF, so one record reads back as six strings, the empty
        // image URL among them.
        return Files.readAllLines(file().toPath());
    }

    private static File file() {
        // Points at MyMovies.txt in the app's files directory, which both writeFile and readFile
        // use.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "MyMovies.txt");
    }
}
