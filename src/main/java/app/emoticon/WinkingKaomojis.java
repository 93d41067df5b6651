package app.emoticon;

/**
 * Escaped and literal entries compile alike.
 */
public class WinkingKaomojis {

    public static final String[] faces = {"\uff08\uff3e\uff3f\uff0d\uff09",
            "\uff08\uff3e\uff3f\uff0d\uff09\u2261\u2605",
            "(^_\u2212)\u2606",
            "(o‿∩)",
            "~(＾◇^)/",
            "(^_-)",
            "（＾＿・）",
            "(\u2312.\u2212)\uff1d\u2605",
            "d(-_^)"
    };
}
