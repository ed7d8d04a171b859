/*
 * Movie holds one film's id, title, description, year, image URL and rating, with plain getters
 * and setters. Two constructors get the id from Helper.createManualID, while the six-argument one
 * takes it from the caller. dataForWritingInFile turns the fields into text lines for a file.
 */
package raltator.mymovies;

public class Movie {

    public static long idCounter = 10000;
    private String movieID;
    private String title;
    private String description;
    private String year;
    private String imageURL;
    private float rating = 0;

    public Movie() {
        movieID = Helper.createManualID();
        description = "";
        imageURL = "";
        title = "Unknown Title";
        // The year stays null here, so toString gives "Unknown Title, null" and the file text
        // writes the word null as the year.
        year = null;
        rating = 0;
    }

    public Movie(String title, String description, String year, String imageURL, float rating) {
        this.title = title;
        this.year = year;
        movieID = Helper.createManualID();
        this.description = description;
        this.imageURL = imageURL;
        this.rating = rating;
    }

    public Movie(String title, String description, String year, String movieID, String imageURL, float rating) {
        // No id is generated here; the caller's value is kept even when it is null.
        this.movieID = movieID;
        this.title = title;
        this.description = description;
        this.year = year;
        this.imageURL = imageURL;
        this.rating = rating;

    }

    // GETTERS
    public String getId() {
        return movieID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getYear() {
        return year;
    }

    public String getImageURL() {
        return imageURL;
    }

    public float getRating() {
        return rating;
    }

    // SETTERS
    public void setId(String movieID) {
        this.movieID = movieID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    // OVERRIDES
    @Override
    public String toString() {
        return title + ", " + year;
    }

    public String dataForWritingInFile(){
        // Writes six CRLF-ended lines in a fixed order (id, title, description, year, image URL,
        // rating), so any reader must follow the same order; a rating of 0 is written as "0.0".
        return movieID+"\r\n"+title+"\r\n"+description+"\r\n"+year+"\r\n"
                +imageURL+"\r\n"+rating+"\r\n";
    }
}
