package com.example.widgets;

/** The base of every page and component. */
public class Component {

    /**
     * No constructor sets it, so it is null until assigned.
     */
    public String name;

    /**
     * Does nothing here; a subclass may override it.
     */
    public void sleep() {
    }
}
