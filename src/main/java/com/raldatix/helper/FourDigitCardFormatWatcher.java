/*
 * Reformats the whole text after every edit: every '-' is removed and a new one is put after each
 * group of four characters.
 */
package com.raldatix.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the typed characters in fours separated by "-", e.g. "12345678" becomes "1234-5678".
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    private static final char SEPARATOR = '-';
    /**
     * True while this watcher's own replace runs; replace calls afterTextChanged again, and this
     * flag stops that nested call.
     */
    private boolean isFormatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        // Any character other than '-' is counted, digit or not: "1234-56789" becomes "123456789"
        // and then "1234-5678-9".
        String plain = s.toString().replace(String.valueOf(SEPARATOR), "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                builder.append(SEPARATOR);
            }
            builder.append(plain.charAt(i));
        }
        // The text is rewritten only when it differs, so already formatted text is left as it is,
        // and the nested call from replace finds it equal.
        if (!builder.toString().equals(s.toString())) {
            isFormatting = true;
            s.replace(0, s.length(), builder.toString());
            isFormatting = false;
        }
    }
}
