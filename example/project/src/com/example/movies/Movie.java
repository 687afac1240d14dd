package com.example.movies;

/** A movie, as the Movie entity of Movies.eomodeld maps it. */
public class Movie {

    public String title;

    public int year;

    /**
     * As an accessor this gives the key "title", the same name as the field.
     */
    public String getTitle() {
        return title;
    }
}
