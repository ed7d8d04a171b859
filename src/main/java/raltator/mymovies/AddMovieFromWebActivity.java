/*
 * Lets the user search a web movie service by title and pick one result to return to the caller.
 * Typed text is URL-encoded into a query URL and handed to SearchAsyncTask together with this
 * activity. Tapping a list row opens a dialog with the row's title and year and a rating bar. The
 * dialog's buttons all go to onClick, which packs the chosen movie and rating into a result intent
 * and finishes, closes the dialog, or zeroes the rating. movieFromWeb and ratingBar are set by the
 * row tap and read by onClick, so a tap has to come before OK.
 */
package raltator.mymovies;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AddMovieFromWebActivity extends Activity implements View.OnClickListener{

    private EditText editTextSearch;
    /**
     * Holds the most recently tapped row; the OK branch of onClick reads it.
     */
    private Movie movieFromWeb;
    public ListView listViewSearchResult;
    public static ArrayList<Movie> resultList = new ArrayList<Movie>();
    private Dialog dialogAddFromWeb;
    private Button buttonOK;
    private Button buttonCancel;
    private ImageButton imageButtonClearRating;
    /**
     * Points at the rating bar inside the latest dialog; onClick reads it for OK and resets it for
     * the clear button.
     */
    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_movie_from_web);
        editTextSearch = (EditText)findViewById(R.id.editTextSearch);
        enterKeySearchListener(editTextSearch);
        listViewSearchResult = (ListView)findViewById(R.id.listViewResult);
        listViewListener(listViewSearchResult);

    }

    public void searchMovies() throws UnsupportedEncodingException, MalformedURLException {
        //Encode input String to URL Encoding ASCII
        String stringSearch = URLEncoder.encode(editTextSearch.getText().toString(), "UTF-8");
        // URLEncoder turns spaces into '+', so trailing spaces would become trailing '+'. For
        // input "star wars  " the encoded "star+wars++" is cut to "star+wars". Leading and inner
        // spaces stay as '+'.
        while (stringSearch.endsWith("+")) {
            stringSearch = stringSearch.substring(0, stringSearch.length() - 1); //Remove trailing '+'
        }
        //noinspection SpellCheckingInspection
        URL url = new URL("http://www.omdbapi.com/?s="+stringSearch+"&y=&plot=short&r=json"); //Generate URL
        // A new task is built for every search because an AsyncTask object can run only once. It
        // receives this activity and runs the request off the UI thread.
        SearchAsyncTask searchAsyncTask = new SearchAsyncTask(this);
        searchAsyncTask.execute(url);
    }

    public void buttonSearch_onClick (View view) throws MalformedURLException, UnsupportedEncodingException {
        searchMovies();
    }

    private void enterKeySearchListener(EditText editText){
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //Search when the Enter key is pressed
                boolean handled = false;
                // Only Enter starts a search, once on key down, and returning true consumes both
                // its events. Every other key returns false and reaches the field as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER){
                    try {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            searchMovies();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }

                return handled;
            }
        });
    }

    private void listViewListener(ListView listView){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position is cast to Movie and kept for the OK
                // button.
                movieFromWeb = (Movie) parent.getItemAtPosition(position);

                String title = movieFromWeb.getTitle();
                String year = movieFromWeb.getYear();
                // Example: title "Alien" and year "1979" give "Alien (1979)".
                String movieDetails = String.format("%s (%s)",title,year);

//Dialog Box for adding a movie from the web with some details
                dialogAddFromWeb = new Dialog(AddMovieFromWebActivity.this,R.style.DialogTheme);
                dialogAddFromWeb.requestWindowFeature(Window.FEATURE_NO_TITLE);

                Rect displayRectangle = new Rect();
                Window window = AddMovieFromWebActivity.this.getWindow();

                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_add_from_web, null);

                // The buttons and rating bar are looked up on the dialog after its content view is
                // set; the activity's own findViewById would not find them.
                dialogAddFromWeb.setContentView(layout);
                TextView textViewDialogMovieTitle = (TextView)dialogAddFromWeb.findViewById(R.id.textViewDialogMovieTitle);
                textViewDialogMovieTitle.setText(movieDetails);
                dialogAddFromWeb.show();

                buttonOK = (Button)dialogAddFromWeb.findViewById(R.id.buttonOK);
                // All three dialog buttons share the activity as listener, and onClick tells them
                // apart by view id.
                buttonOK.setOnClickListener(AddMovieFromWebActivity.this);
                buttonCancel = (Button) dialogAddFromWeb.findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(AddMovieFromWebActivity.this);
                imageButtonClearRating = (ImageButton) dialogAddFromWeb.findViewById(R.id.buttonClearRating);
                imageButtonClearRating.setOnClickListener(AddMovieFromWebActivity.this);
                ratingBar = (RatingBar)dialogAddFromWeb.findViewById(R.id.ratingBar);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.buttonOK:
                intent = new Intent();
                // The extra keys and types match what MainActivity.onActivityResult reads; the
                // rating is a float from the bar, read there with getFloatExtra.
                intent.putExtra("title",movieFromWeb.getTitle());
                intent.putExtra("description",movieFromWeb.getDescription());
                intent.putExtra("year",movieFromWeb.getYear());
                intent.putExtra("movieID",movieFromWeb.getId());
                intent.putExtra("imageURL",movieFromWeb.getImageURL());
                intent.putExtra("rating",ratingBar.getRating());
                setResult(RESULT_OK,intent);
                // The dialog is dismissed before finish so it is not left attached to the closing
                // activity's window.
                dialogAddFromWeb.dismiss();
                finish();
                break;

            case R.id.buttonCancel:
                // Cancel only closes the dialog; the activity and its result list stay open for
                // another pick.
                dialogAddFromWeb.dismiss();
                break;

            case R.id.buttonClearRating:
                // Zero clears every star, and the dialog stays open.
                ratingBar.setRating(0);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.activity_add_movie_from_web);
    }
}
