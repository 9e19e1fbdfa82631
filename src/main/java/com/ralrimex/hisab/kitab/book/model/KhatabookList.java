/*
 * Serialised as a whole by AppUtils, so the field name is the key the book list is stored under;
 * each Khatabook is only an id and a name.
 */
package com.ralrimex.hisab.kitab.book.model;

import java.util.ArrayList;

/**
 * The stored list of khatabooks, kept as JSON in the preferences by AppUtils.
 */
public class KhatabookList {
    private ArrayList<Khatabook> khatabooks = new ArrayList<>();

    /**
     * The stored books; an empty list when none was saved.
     */
    public ArrayList<Khatabook> loadKhatabooks() {
        // When the field is null, a new list is returned that is not kept in this object, so
        // adding to it changes nothing unless it is passed to setKhatabooks.
        return khatabooks == null ? new ArrayList<Khatabook>() : khatabooks;
    }

    public void setKhatabooks(ArrayList<Khatabook> khatabooks) {
        this.khatabooks = khatabooks;
    }

    public static class Khatabook {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
