package app.emoticon;

public class HappyKaomojis {

    /**
     * "(*^▽^*)" appears twice, at indexes 11 and 21, so the length counts entries rather than
     * distinct faces.
     */
    public static final String[] faces = {"(^.^)",
            "(^～^)",
            "(´∀`)",
            "\uff08\uff3e\uff56\uff3e\uff09",
            "（・∀・）",
            "“ψ(｀∇´)ψ",
            "（＞ｙ＜）",
            "（⌒▽⌒）",
            "(●´∀｀●)",
            "(≧∇≦)/",
            "( ´ ▽ ` )ﾉ",
            "(*^▽^*)",
            "Ｏ(≧∇≦)Ｏ",
            "(☆^ー^☆)",
            "ヽ(*≧ω≦)ﾉ",
            "ヽ(*⌒∇⌒*)ﾉ",
            "(/^▽^)/",
            "(　＾∇＾)",
            "（＾ω＾）",
            "ヽ(^。^)丿",
            "ヾ(@^▽^@)ノ",
            "(*^▽^*)",
            "o(〃＾▽＾〃)o",
            "(°∀°)b",
            "（＾_＾）",
            "(＾▽＾)",
            "(☆^O^☆)",
            "(∩_∩)",
            "（-＾〇＾-）",
            "o((*^▽^*))o",
            "o(^▽^)o",
            "\u10da(\u0301\u25c9\u25de\u0c6a\u25df\u25c9\u2035\u10da)",
            "(★^O^★)"
    };
}
