/*
 * Dialog button handler whose mode picks the effect: mode 0 only lets the dialog close, and any
 * other mode sets the static stop flag on SendMessagesService.
 */
package app.listeners;

import android.content.DialogInterface;

import send.woosms.app.services.SendMessagesService;

public final class DialogOkListener implements DialogInterface.OnClickListener {

    public final int mode;

    public DialogOkListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            default: {
                // Only sets the flag; nothing here stops work directly or waits for it to stop.
                SendMessagesService.stopRequested = true;
                break;
            }
            case 0: {
                // only dismisses the dialog
                break;
            }
        }

    }
}
