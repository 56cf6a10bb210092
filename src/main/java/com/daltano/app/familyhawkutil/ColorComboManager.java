package com.daltano.app.familyhawkutil;

import android.content.Context;

import com.daltano.app.senior.model.IntPair;

/**
 * Hands out avatar colour pairs in turn, so that neighbouring members and markers differ. Each pair
 * is (fill, text): IntPair.getFirst() tints the marker or avatar, getSecond() colours its letter.
 */
public final class ColorComboManager {
    // Material 500/700 fills with a text colour that reads on them.
    private static final int WHITE = 0xFFFFFFFF;
    private static final int DARK = 0xDE000000;
    private static final IntPair[] COMBOS = {
            IntPair.of(0xFF1E88E5, WHITE), // blue
            IntPair.of(0xFFE53935, WHITE), // red
            IntPair.of(0xFF43A047, WHITE), // green
            IntPair.of(0xFFFB8C00, DARK), // orange
            IntPair.of(0xFF8E24AA, WHITE), // purple
            IntPair.of(0xFF00ACC1, DARK), // cyan
            IntPair.of(0xFFD81B60, WHITE), // pink
            IntPair.of(0xFF6D4C41, WHITE), // brown
            IntPair.of(0xFFFDD835, DARK), // yellow
            IntPair.of(0xFF3949AB, WHITE), // indigo
    };

    private static ColorComboManager instance;
    private int next;

    private ColorComboManager() {
    }

    public static synchronized ColorComboManager getInstance(Context context) {
        if (instance == null) {
            instance = new ColorComboManager();
        }
        return instance;
    }

    /** The next pair; after the last one it starts again from the first. */
    public synchronized IntPair getColorCombo() {
        IntPair combo = COMBOS[next];
        next = (next + 1) % COMBOS.length;
        return combo;
    }
}
