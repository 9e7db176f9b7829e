/*
 * Abstract base that stores a uuid string once and returns it through getUuid.
 */
package com.garvivel.model;

public abstract class NamedItem {
    private final String uuid;

    protected NamedItem(String uuid) {
        this.uuid = uuid;
    }

    public final String getUuid() {
        return this.uuid;
    }

    /**
     * The byte argument is ignored.
     */
    public NamedItem(String uuid, byte marker) {
        // Delegates, so both constructors store the uuid the same way.
        this(uuid);
    }
}
