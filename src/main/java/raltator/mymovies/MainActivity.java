package raltator.mymovies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Main movie list, kept in "MyMovies.txt" in the app files directory. It is loaded in onCreate and
 * saved in onStop and onDestroy. This class also handles the row popup menu and the delete-all
 * dialog buttons.
 */
public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, DialogInterface.OnClickListener {

    private ListView listViewMovies;
    public static MovieListAdapter dataAdapter;
    public static ArrayList<Movie> movieListArray;

    //REQUEST CODES Identifying the action performed in the next activity
    public static final int REQUEST_CODE_ADD_NEW = 101;
    /**
     * The codes are also sent as the "requestCode" extra, which AddOrEditMovieActivity uses to
     * pick its mode. They must stay distinct.
     */
    public static final int REQUEST_CODE_EDIT = 102;
    public static final int REQUEST_CODE_ADD_FROM_WEB = 103;

    //Variables for retaining data returned from the add and edit activities
    private String title;
    /**
     * Filled from the returned intent in onActivityResult.
     */
    private String description;
    private String year;
    private String movieID;
    private String imageURL;
    private float rating;
    /**
     * Set on click and long click. It must still point at the same row when an edit result returns
     * or a popup item is chosen.
     */
    public static int positionInArrayList; //Context menu, identifies position of pressed row in arrayList

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listViewMovies = (ListView) findViewById(R.id.listViewMovies);

        // This is the same list instance Helper holds statically.
        movieListArray = Helper.fileToArrayList(this, "MyMovies.txt");
        dataAdapter = new MovieListAdapter(this, movieListArray);
        listViewMovies.setAdapter(dataAdapter);
        listViewMovies.setClickable(true);
        //Click single item to edit
        listViewMovies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startEditMovieActivity(position);

            }
        });
        //Press and hold item and receive context menu
        listViewMovies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                positionInArrayList = position;
                PopupMenu popupMovieItem = new PopupMenu(MainActivity.this, view);
                popupMovieItem.setOnMenuItemClickListener(MainActivity.this);
                popupMovieItem.inflate(R.menu.menu_movie_item);
                popupMovieItem.show();
                // Returning true consumes the long press, so the plain click (edit) does not fire
                // as well.
                return true;
            }

        });
    }

    //Starts the activity to edit a movie, from context menu or list item
    public void startEditMovieActivity(int position) {
        positionInArrayList = position;
        Intent intentEdit = new Intent(this, AddOrEditMovieActivity.class);
        intentEdit.putExtra("title", movieListArray.get(position).getTitle());
        intentEdit.putExtra("description", movieListArray.get(position).getDescription());
        intentEdit.putExtra("year", movieListArray.get(position).getYear());
        intentEdit.putExtra("movieID", movieListArray.get(position).getId());
        intentEdit.putExtra("imageURL", movieListArray.get(position).getImageURL());
        intentEdit.putExtra("rating", movieListArray.get(position).getRating());
        // REQUEST_CODE_EDIT is sent both as the extra and as the request code. The extra drives
        // the form's mode.
        intentEdit.putExtra("requestCode", REQUEST_CODE_EDIT);
        startActivityForResult(intentEdit, REQUEST_CODE_EDIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            //noinspection SpellCheckingInspection
            case R.id.menuDeleteAll:
                AlertDialog dialogDeleteAll = new AlertDialog.Builder(this).create();
                dialogDeleteAll.setTitle(R.string.dialogDeleteAllTitle);
                dialogDeleteAll.setMessage(getString(R.string.dialogDeleteAllMessage));
                dialogDeleteAll.setIcon(R.drawable.icondelete);
                //noinspection deprecation
                dialogDeleteAll.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.buttonYes), this);
                //noinspection deprecation
                dialogDeleteAll.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.buttonNo), this);
                dialogDeleteAll.show();
            break;
            //noinspection SpellCheckingInspection
            case R.id.menuExit:
                // finish leads to onDestroy, which saves the list.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    //Calling Add from web activity from button
    public void buttonAddMovie_onClick(View view) {
        Intent intentWeb = new Intent(this, AddMovieFromWebActivity.class);
        startActivityForResult(intentWeb, REQUEST_CODE_ADD_FROM_WEB);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {

            case R.id.menuAddManually://AddManually action performed
                intent = new Intent(this, AddOrEditMovieActivity.class);
                intent.putExtra("requestCode", REQUEST_CODE_ADD_NEW); //AddManually request code
                startActivityForResult(intent, REQUEST_CODE_ADD_NEW);
                break;

            case R.id.menuAddFromWeb:
                intent = new Intent(this, AddMovieFromWebActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_FROM_WEB);
                break;

            case R.id.menuEditMovie:
                startEditMovieActivity(positionInArrayList);
                break;

            case R.id.menuDeleteMovie:
                // Removes the row recorded by the long press that opened this menu.
                movieListArray.remove(positionInArrayList);
                dataAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so backing out changes nothing.
        if (resultCode == RESULT_OK) {
            //Get data from interactive activity.
            title = data.getStringExtra("title");
            description = data.getStringExtra("description");
            year = data.getStringExtra("year");
            movieID = data.getStringExtra("movieID");
            imageURL = data.getStringExtra("imageURL");
            // A missing rating defaults to 0.
            rating = data.getFloatExtra("rating",0);
            //Receive data and do something according to request code.
            Movie movie;
            // Manual adds return no movieID, so a generated one such as "tt5m" is assigned. Edited
            // movies keep the ID they were opened with.
            if (movieID == null){
                movieID = Helper.createManualID();
            }
            switch (requestCode) {

                case REQUEST_CODE_ADD_NEW://User press OK in AddOrEditMovieActivity Dialog -Add request action performed
                    movie = new Movie(title, description, year, movieID, imageURL, rating);
                    movieListArray.add(movie);
                    break;

                case REQUEST_CODE_EDIT://User press OK in AddOrEditMovieActivity Dialog -Edit request action performed
                    // An edit updates the existing Movie in place instead of adding a new one.
                    movieListArray.get(positionInArrayList).setTitle(title);
                    movieListArray.get(positionInArrayList).setDescription(description);
                    movieListArray.get(positionInArrayList).setYear(year);
                    movieListArray.get(positionInArrayList).setId(movieID);
                    movieListArray.get(positionInArrayList).setImageURL(imageURL);
                    movieListArray.get(positionInArrayList).setRating(rating);
                    break;

                case REQUEST_CODE_ADD_FROM_WEB://User press OK in AddMovieFromWebActivity Dialog -Add from web action performed
                    movie = new Movie(title, description, year, movieID,imageURL,rating);
                    movieListArray.add(movie);
                    break;
            }
            dataAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onStop() {
        // The system may end a stopped app's process without calling onDestroy, so save here too.
        super.onStop();
        try {
            Helper.writeArrayToFile(this,movieListArray,"MyMovies.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The list is saved whenever this activity is destroyed. It is then cleared so the next
        // load, which appends to the same static list, starts empty.
        super.onDestroy();
        try {
            Helper.writeArrayToFile(this,movieListArray,"MyMovies.txt");
            movieListArray.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //DELETE ALL Dialog interface positive - negative buttons listener
    @Override
    public  void onClick(DialogInterface dialog, int which) {
        // Only the positive button clears the list. The emptied list overwrites the file on the
        // next onStop or onDestroy. The negative button just closes the dialog.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE: //positive button selected on delete all dialog
                movieListArray.clear();
                dataAdapter.notifyDataSetChanged();
                break;
        }
        dialog.dismiss(); // Close dialog
    }

}
