/*
 * Runs one deferred step chosen by a mode fixed at construction, with value as that step's only
 * argument. Mode 23 casts value to LocaleOption, so a caller must pass one for that mode. Any
 * other mode returns without doing anything.
 */
package app.listeners;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import send.woosms.app.models.LocaleOption;

public final class DeferredAction implements Runnable {
    public final int mode;
    public final Object value;

    public DeferredAction(int mode, Object value) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 23: {
                // sets the app's language to the one chosen on the page
                AppCompatDelegate.setApplicationLocales(
                        LocaleListCompat.forLanguageTags(((LocaleOption) value).languageTag));
                break;
            }
        }
    }
}
