/*
 * Shows a spinner dialog while an image loads and puts the result into one ImageView.
 * onAboutToStart clears the view and creates the dialog that onSuccess and onError dismiss, so it
 * has to run first, as ImageDownloader.onPreExecute ensures.
 */
package raltator.mymovies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageDownloadCallback implements ImageDownloader.Callbacks{
    private ImageView imageView;
    private ProgressDialog progressDialog;
    private Activity activity;

    public ImageDownloadCallback(Activity activity, ImageView imageView){
        this.imageView = imageView;
        this.activity = activity;
    }

    @Override
        public void onAboutToStart() {
        imageView.setImageBitmap(null);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.dialog_loading);
        progressDialog.setMessage(activity.getString(R.string.dialog_please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

    }

    @Override
        public void onSuccess(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); //Scale image to fit view
        progressDialog.dismiss();
    }

    @Override
        public void onError(String errorMessage) {
        progressDialog.dismiss();
        // Every failure, including one with a null message, shows the placeholder drawable.
        imageView.setImageResource(R.drawable.imagebkg);
    }


}
