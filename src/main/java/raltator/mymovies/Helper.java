package raltator.mymovies;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers for saving the movie list, loading it and generating IDs.
 */
public class Helper {

    /**
     * This single static list is appended to and returned by every load. MainActivity empties it
     * in onDestroy before the next load.
     */
    private static ArrayList<Movie> arrayList = new ArrayList<Movie>();
    private static String id;
    private static String title;
    private static String description;
    private static String year;
    private static String imageURL;
    private static String ratingString;
    private static Float rating;
    private static ImageDownloader imageDownloader;

    //This class is used to hold repetitive methods
    //1. Read file to arraylist at startup
    //2. Write Array to file on exit
    //3. Generate id

    //1. Method to read from file and return array list at every launch
    public static ArrayList<Movie> fileToArrayList (Activity activity, String filename){
        // Each movie takes six lines in order: id, title, description, year, imageURL, rating.
        // Reading stops when the id line is null at end of file. If the file is missing, the list
        // is returned unchanged (empty on first launch). A rating line that is not a number throws
        // NumberFormatException, which is not caught here.
        String appDir = activity.getFilesDir().getAbsolutePath();
        String fullPath = appDir + "/" + filename;
        try {
            FileReader fileReader = new FileReader(fullPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            id = bufferedReader.readLine();
            while (id != null) {
                title = bufferedReader.readLine();
                description = bufferedReader.readLine();
                year = bufferedReader.readLine();
                imageURL = bufferedReader.readLine();
                ratingString = bufferedReader.readLine();
                rating = Float.parseFloat(ratingString);

                Movie m = new Movie(title, description, year, id, imageURL, rating);
                arrayList.add(m);
                id = bufferedReader.readLine();
            }

            bufferedReader.close();
            fileReader.close();
        }
        catch (FileNotFoundException e){
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
        return arrayList;
    }

    //2. Method to write ArrayList to file, for app exit.
    public static void writeArrayToFile(Activity activity, ArrayList<Movie> array, String filename) throws IOException {
        // The file is overwritten, not appended to. dataForWritingInFile must produce the six-line
        // order that fileToArrayList reads.
        String appDir = activity.getFilesDir().getAbsolutePath();
        String fullPath = appDir + "/" + filename;
        FileWriter fileWriter = new FileWriter(fullPath, false);
        for (int i = 0; i < array.size(); i++) {
            fileWriter.write(array.get(i).dataForWritingInFile());
        }

        fileWriter.close();
    }

    //3. Method to create manual ID
    public static String createManualID(){
        // The counter is incremented before use. For example, a counter of 4 gives "tt5m".
        ++Movie.idCounter;
        return "tt"+Movie.idCounter+"m";
    }

}
