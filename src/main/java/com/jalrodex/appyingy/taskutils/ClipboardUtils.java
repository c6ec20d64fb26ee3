/*
 * Puts plain text on the system clipboard through the older android.text.ClipboardManager
 * interface, replacing whatever was there.
 */
package com.jalrodex.appyingy.taskutils;

import android.content.Context;

public class ClipboardUtils {

    public static void copyToClipboard(Context context, String message) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setText(message);
    }
}
