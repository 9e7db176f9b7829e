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
     * The byte argument is ignored; this is the only constructor subclasses can reach.
     */
    public NamedItem(String name, byte marker) {
        this(name);
    }
}
