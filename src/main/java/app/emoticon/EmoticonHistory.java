package app.emoticon;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The recently used faces, newest first, kept in the "myprefs" preferences. One list instance is
 * shared, so a removal through any holder is seen by all.
 */
public class EmoticonHistory {

    private static ArrayList<String> list;

    public static ArrayList<String> getList(Context context) {
        if (list == null) {
            list = new ArrayList<String>();
            try {
                JSONArray saved = new JSONArray(context.getSharedPreferences("myprefs", Context.MODE_PRIVATE)
                        .getString("recent", "[]"));
                for (int i = 0; i < saved.length(); i++) {
                    list.add(saved.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static void save(Context context) {
        context.getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("recent", new JSONArray(getList(context)).toString()).apply();
    }
}
