package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.prefs.PrefKeys;

/**
 * Keeps the token id the sticker store reads and a count of tokens, both in the one preferences
 * file.
 */
public class TokenHelper {

    /** Stores a new token id and adds count tokens. */
    public static void requestToken(Context context, int count) {
        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        p.edit().putString("tokenid", UUID.randomUUID().toString()).apply();
        addToken(context, count);
    }

    public static void addToken(Context context, int count) {
        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        p.edit().putInt("tokens", p.getInt("tokens", 0) + count).apply();
    }
}
