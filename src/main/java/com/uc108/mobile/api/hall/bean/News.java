/*
 * Holds one news item whose values are read through getters only; equality and hashing use the id
 * alone, so two items with the same id but different titles count as one.
 */
package com.uc108.mobile.api.hall.bean;

import java.io.Serializable;

/**
 * One news item of a game area. Two items are equal when their ids are.
 */
public class News implements Serializable {

    private long id;
    private String title;
    private String className;
    private long time;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getClassName() {
        return className;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof News && id == ((News) o).id;
    }

    @Override
    public int hashCode() {
        // Xors the id's high and low 32 bits, so equal ids always hash alike.
        return (int) (id ^ (id >>> 32));
    }
}
