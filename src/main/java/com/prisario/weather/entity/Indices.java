package com.prisario.weather.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * One lifestyle index of a city. id is the source's index id, which the saved display order
 * ("id.id.id") refers to; category and value are the city's reading of the index as the source
 * gives it. Two entries are equal when id and name are.
 */
public class Indices implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String category;
    private double value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Indices)) {
            return false;
        }
        Indices other = (Indices) o;
        return id == other.id && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
