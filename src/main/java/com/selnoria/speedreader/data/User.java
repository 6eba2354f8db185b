package com.selnoria.speedreader.data;

/**
 * One row of the user table, with the id of the book the user reads.
 */
public class User {
    private int id;
    private String username;
    private int bookId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
