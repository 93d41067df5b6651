package app.cache;

import java.util.ArrayList;

/**
 * A plain list of cache keys.
 */
public class EntryList extends ArrayList<String> {
}
