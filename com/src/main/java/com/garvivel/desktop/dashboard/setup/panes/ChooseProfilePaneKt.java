/*
 * Package-private helper meant to give a profile icon Node for a Gender; it returns null for every
 * input.
 */
package com.garvivel.desktop.dashboard.setup.panes;

import com.garvivel.model.types.Gender;

import javafx.scene.Node;

public final class ChooseProfilePaneKt {
    static final Node getProfileIcon(Gender gender) {
        return null;
    }
}
