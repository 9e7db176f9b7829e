package com.garvivel.desktop.dashboard.login;

import com.garvivel.i18n.GettextLookup;
import com.garvivel.desktop.dashboard.DashboardKt;

import java.awt.Desktop;
import java.net.URI;

public final class LoginControllerKt {
    public static final void showPrivacyPolicy() {
        try {
            // The address passes through translation, so a locale can supply its own.
            URI uri = URI.create(GettextLookup.translate(DashboardKt.getRSRC(), "https://www.garvivel.com/fr/politique-de-confidentialite/"));
            // Off the JavaFX thread: on Linux, Desktop takes the AWT lock and waits for the GDK lock,
            // which that thread holds.
            new Thread(() -> {
                try {
                    Desktop.getDesktop().browse(uri);
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }).start();
        } catch (Throwable thrown) {
            // Checked exceptions from browse propagate unchanged even though none is declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
