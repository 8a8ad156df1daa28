package com.soltenor.ytnovel.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a book type's id and name plus subTypes, a list of the same class, so types nest; the list
 * may be null.
 */
public class ModelBookType implements Serializable {

    private int id;
    private String name;
    private List<ModelBookType> subTypes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ModelBookType> getSubTypes() {
        return subTypes;
    }
}
