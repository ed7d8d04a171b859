/*
 * Fetches one image URL, given as the first execute argument, and decodes it into a Bitmap on a
 * background thread. onPreExecute and onPostExecute run on the UI thread and forward to the
 * Callbacks. Success is decided only by whether a bitmap came back. errorMessage is written in the
 * background and read in onPostExecute to pass to onError.
 */
package raltator.mymovies;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void,Bitmap> {

    private Activity activity;
    /**
     * Stays null when decoding fails without an exception, so onError can receive null.
     */
    private String errorMessage = null;
    private int httpStatusCode;
    private ImageView movieImage;
    private Callbacks callbacks;

    public interface Callbacks {
        void onAboutToStart();
        void onSuccess(Bitmap bitmap);
        void onError(String errorMessage);
    }

    public ImageDownloader(Callbacks callbacks){
        this.callbacks = callbacks;
    }

    //Do before the task starts
    @Override
    protected void onPreExecute(){

        callbacks.onAboutToStart();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            String link = params[0];
            URL url = new URL(link);
            connection = (HttpURLConnection)url.openConnection();
            httpStatusCode = connection.getResponseCode();
            // Any status other than 200, such as 404, ends here with the server's reason phrase as
            // the message.
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                errorMessage = connection.getResponseMessage();
                return bitmap; //If not success
            }
            else{
                inputStream = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, and onPostExecute then
                // reports an error.
                bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap; //If success
            }

        }

        catch (Exception ex) {
            errorMessage = ex.getMessage();
            return bitmap;
        }

        finally {
            try {
                // The connection is released on every path. connection and inputStream are still
                // null when nothing was opened. The resulting exception is swallowed by the catch
                // below.
                connection.disconnect();
                inputStream.close();
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap){
        if (bitmap!= null){
            callbacks.onSuccess(bitmap);
        }
        else{
            callbacks.onError(errorMessage);
        }
    }
}
