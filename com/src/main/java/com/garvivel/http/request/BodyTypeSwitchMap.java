package com.garvivel.http.request;

public final class BodyTypeSwitchMap {
    // Maps each body type's ordinal to its case index in switch statements
    public static final int[] BODY_TYPE;

    static {
        // Ordinals not set below stay 0, which matches none of the listed cases.
        int[] map = new int[BodyType.values().length];
        map[BodyType.JSON.ordinal()] = 1;
        map[BodyType.URLENCODED.ordinal()] = 2;
        BODY_TYPE = map;
    }
}
