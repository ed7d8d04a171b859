package raltator.mymovies;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Background task that sends one OMDb search URL and turns the JSON answer into Movies. On the UI
 * thread the results refill AddMovieFromWebActivity.resultList and show in its result list; when
 * the search fails the list is emptied and the error text is shown.
 */
public class SearchAsyncTask extends AsyncTask<URL, Void, ArrayList<Movie>> {

    private AddMovieFromWebActivity activity;
    private String errorMessage = null;

    public SearchAsyncTask(AddMovieFromWebActivity activity){
        this.activity = activity;
    }

    @Override
    protected ArrayList<Movie> doInBackground(URL... params) {
        ArrayList<Movie> movies = new ArrayList<Movie>();
        try {
            HttpURLConnection connection = (HttpURLConnection)params[0].openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();

            // {"Search":[{"Title","Year","imdbID","Type","Poster"},...],"Response":"True"}
            // or {"Response":"False","Error":"..."}
            JSONObject json = new JSONObject(answer.toString());
            if (!json.getString("Response").equals("True")) {
                errorMessage = json.getString("Error");
                return movies;
            }
            JSONArray search = json.getJSONArray("Search");
            for (int i = 0; i < search.length(); i++) {
                // A search result carries no plot, so the description is empty.
                JSONObject result = search.getJSONObject(i);
                movies.add(new Movie(result.getString("Title"), "", result.getString("Year"),
                        result.getString("imdbID"), result.getString("Poster"), 0));
            }
        }
        catch (Exception ex) {
            // Any failure, such as a network error or an answer that is not JSON, ends as an
            // empty list with the exception as the error text.
            errorMessage = ex.toString();
        }
        return movies;
    }

    @Override
    protected void onPostExecute(ArrayList<Movie> movies){
        AddMovieFromWebActivity.resultList.clear();
        AddMovieFromWebActivity.resultList.addAll(movies);
        activity.listViewSearchResult.setAdapter(new ArrayAdapter<Movie>(activity,
                android.R.layout.simple_list_item_1, AddMovieFromWebActivity.resultList));
        if (errorMessage != null){
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
