/*
 * A form screen for entering a movie by hand or editing one, chosen by the requestCode extra. In
 * edit mode the incoming extras fill the fields and the rating bar, and ImageDownloader fetches
 * the image through ImageDownloadCallback. In add mode the image view is hidden and the keyboard
 * is shown. The rating field follows the rating bar through its change listener. OK sends title,
 * description, year, movieID, imageURL and rating back with RESULT_OK. For a manual add movieID
 * stays null, and MainActivity replaces it with a generated ID.
 */
package raltator.mymovies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

public class AddOrEditMovieActivity extends Activity {


    private EditText editTextTitle;
    private EditText editTextDescription;
    private EditText editTextYear;
    private RatingBar ratingBarEditable;
    private static ImageView movieImage;
    private Button buttonOK;
    private Button buttonCancel;
    private ImageDownloader imageDownloader;

    //Variables for interacting with next activities
    private String title;
    private String description;
    private String movieID;
    private String year;
    private String imageURL;
    /**
     * Starts at 0 and is updated by the rating bar listener, so OK returns 0 when the bar is never
     * touched.
     */
    private float rating = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_movie);
        buttonOK = (Button)findViewById(R.id.buttonOK);
        buttonCancel = (Button)findViewById(R.id.buttonCancel);
        editTextTitle = (EditText)findViewById(R.id.editTextTitle);
        editTextDescription = (EditText)findViewById(R.id.editTextDescription);
        editTextYear = (EditText)findViewById(R.id.editTextYear);
        movieImage = (ImageView)findViewById(R.id.movieImage);
        enterKeyListener();
        // This has to run before the switch below: it assigns ratingBarEditable, which the edit
        // branch uses.
        ratingBarListener();

        //Identifying request code and receiving data
        Intent intent = getIntent();
        // A missing extra gives 0, which matches neither case, so every field stays empty and
        // imageURL stays null.
        int requestCode = intent.getIntExtra("requestCode",0);
        switch (requestCode){
            case MainActivity.REQUEST_CODE_ADD_NEW://AddManually request
                movieImage.setVisibility(View.GONE); //Hide image view
//Show software keyboard on launch
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                // The empty imageURL is saved with the manual entry. When that entry is edited
                // later, new URL("") fails in ImageDownloader and the placeholder image is shown.
                imageURL ="";//Assign empty string to imageURL -> no image for manual entry
                break;

            case MainActivity.REQUEST_CODE_EDIT:
                //Title
                title = intent.getStringExtra("title");
                editTextTitle.setText(title);
                //Description
                description = intent.getStringExtra("description");
                editTextDescription.setText(description);
                //Year
                year = intent.getStringExtra("year");
                editTextYear.setText(year);
                //IMDB ID
                movieID = intent.getStringExtra("movieID");
                //Image
                imageURL = intent.getStringExtra("imageURL");
                // A new downloader for each screen. The callback shows a progress dialog, then
                // puts the fetched bitmap or the placeholder on movieImage.
                imageDownloader = new ImageDownloader(new ImageDownloadCallback(this, movieImage));
                imageDownloader.execute(imageURL);
                //Rating
                rating = intent.getFloatExtra("rating",0);
                // setRating also fires the change listener, which writes the same value back into
                // rating.
                ratingBarEditable.setRating(rating);

            default:
                break;
        }
    }


//Button OK Adding new movie
    public void buttonOK_onClick (View view) {
        //Values of editable fields for interacting with main activity
         title = editTextTitle.getText().toString();
         description = editTextDescription.getText().toString();
         year = editTextYear.getText().toString();

        // trim makes a whitespace-only title count as empty: the toast appears and the screen
        // stays open.
        if (title.trim().isEmpty()) {
            Toast.makeText(this, R.string.enter_movie_title_error, Toast.LENGTH_SHORT).show();//Movie title cannot be empty
        }
        else{
            // A whitespace-only description or year is stored as an empty string, e.g. "   "
            // becomes ""; other text keeps its spaces.
            if (description.trim().isEmpty()) {
                description = "";
            }
            if (year.trim().isEmpty()) {
                year = "";
            }
//Sending data to previous activity (Main Activity)
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("year", year);
            // movieID and imageURL go back as the intent brought them in; for a manual add they
            // are null and "".
            intent.putExtra("movieID", movieID);
            intent.putExtra("imageURL", imageURL);
            intent.putExtra("rating", rating);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void buttonCancel_onClick (View view) {
        // No extras are attached; MainActivity reads data only when the result is RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void enterKeyListener(){
//Clear focus from the description field on Enter
    editTextDescription.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //Handle the Enter key
            boolean handled = false;
            // Enter is consumed on both key down and key up, so no newline is typed into the
            // description and focus simply leaves the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER){
                editTextDescription.clearFocus();
                handled = true;
            }
            return handled;
        }
    });
}

    private void ratingBarListener(){
        ratingBarEditable = (RatingBar)findViewById(R.id.ratingBarEditable);
        ratingBarEditable.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingInput, boolean b) {
                // Keeps rating in step with the bar on every change, including setRating calls
                // made in code.
                rating = ratingInput;
            }
        });
    }

public void buttonClearRating_onClick(View view){
    // The change listener also sets rating to 0, so OK returns an unrated movie.
    ratingBarEditable.setRating(0);
}
}
