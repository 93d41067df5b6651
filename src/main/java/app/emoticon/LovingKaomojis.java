/*
 * Holds 16 fixed kaomoji strings in one public static array with no methods, for callers to read
 * directly.
 */
package app.emoticon;

public class LovingKaomojis {

    public static final String[] faces = {"(╯3╰)",
            "( ˘ ³˘)❤",
            "(´ε｀*)",
            "(○´3｀)ﾉ",
            "～(^з^)-☆",
            "～(^з^)-♡",
            "（○゜ε＾○）",
            "（*＾3＾）/～♡",
            "( ˘ ³˘)♥",
            "|°з°|",
            "（*＾3＾）",
            "ヽ(*´з｀*)ﾉ",
            "（*＾3＾）/～☆",
            "(#^.^#)",
            "|(￣3￣)|",
            "(づ￣ ³￣)づ"

    };
}
