package com.sromku.simple.fb.entities;

/**
 * Stand-in for Simple Facebook's page account (a sign-in service, not served here): a Facebook
 * page that the signed-in user manages.
 */
public class Account {

    private final String id;
    private final String name;
    private final String category;

    public Account(String id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
