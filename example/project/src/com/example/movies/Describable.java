package com.example.movies;

/** Anything that can describe itself in a line. */
public interface Describable {

    /**
     * Main answers this with its headline and its movie count.
     */
    String description();
}
