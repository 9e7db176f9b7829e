package com.garvivel.model;

public abstract class NamedItem {
    private final String name;

    protected NamedItem(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The byte argument is ignored.
     */
    public NamedItem(String name, byte marker) {
        this(name);
    }
}
