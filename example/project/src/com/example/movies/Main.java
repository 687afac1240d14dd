/*
 * Page component of the sample project that holds a movie, an array of movies and a headline, and
 * both describes and prints itself as the headline followed by the movie count.
 */
package com.example.movies;

import com.brimemex.foundation.NSArray;
import com.example.widgets.*;

/** The page that lists the movies of a studio. */
public class Main extends Component implements Describable {

    public Movie movie;

    /** @TypeInfo Movie */
    public NSArray movies;

    String _headline;

    static int visits;

    public String headline() {
        return _headline;
    }

    public void setHeadline(String headline) {
        _headline = headline;
    }

    public String description() {
        return _headline + ": " + movies.count() + " movies";
    }

    public Component selectMovie() {
        return this;
    }

    public void reload() {
        // visits is static, so a reload on any Main changes the hashCode of every Main.
        visits++;
    }

    public int hashCode() {
        return visits;
    }

    public String toString() {
        return description();
    }
}
