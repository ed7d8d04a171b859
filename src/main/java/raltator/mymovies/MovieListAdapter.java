package raltator.mymovies;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds each Movie to a movie_list_custom_item row.
 */
public class MovieListAdapter extends ArrayAdapter<Movie> {

    private Activity activity;
    private ArrayList<Movie> movies;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater=null;
    private ImageView imageViewPoster;
    private String imageURL;


    /**
     * The resource ID 0 is never used for inflation, because getView inflates its own layout. The
     * same list is kept here and handed to ArrayAdapter, so both see the same items.
     */
    MovieListAdapter (Activity activity, ArrayList<Movie> movies) {

        // THIS IS ESSENTIAL TO MAKE UP FOR MISSING CONSTRUCTOR
        super(activity, 0, movies);

        this.activity = activity;
        this.movies = movies;
        // inflater is the one that creates view
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // REPLACE THE BASIC VIEW ITSELF
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // our movie
        Movie movie = movies.get(position);

        // a new view is inflated for every item
        View result = inflater.inflate(R.layout.movie_list_custom_item, null);

        // listItemMovieTitle
        TextView listItemMovieTitle = (TextView) result.findViewById(R.id.listItemMovieTitle);
        listItemMovieTitle.setText(movie.getTitle());

        // listItemYear
        TextView listItemYear = (TextView) result.findViewById(R.id.listItemYear);
        listItemYear.setText(movie.getYear());

        // listItemDescription
        TextView listItemDescription = (TextView) result.findViewById(R.id.listItemDescription);
        listItemDescription.setText(movie.getDescription());

        // ratingBar
        RatingBar ratingBar = (RatingBar) result.findViewById(R.id.ratingBarMovieList);
        ratingBar.setRating(movie.getRating());
        // Display only, so the user cannot change a movie's rating from the list.
        ratingBar.setIsIndicator(true);

        // Each call overwrites this field, so it holds only the URL of the most recently bound
        // row.
        imageURL = movie.getImageURL();

        // return the inflated view
        return result;
    }

}
