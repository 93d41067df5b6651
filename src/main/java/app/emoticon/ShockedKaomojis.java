/*
 * Holds 40 fixed kaomoji strings in one public static array with no methods, for callers to read
 * directly.
 */
package app.emoticon;

public class ShockedKaomojis {
    /**
     * The last nine entries repeat the last nine of CryingKaomojis in the same order, and
     * "(#^.^#)", "( ˘ ³˘)♥" and "～(^з^)-♡" also appear in LovingKaomojis.
     */
    public static final String[] faces = {

            "(\u0361\u00b0 \u035c\u0296 \u0361\u00b0)",
            "\u0361\u00b0 \u035c\u0296 \u0361\u00b0",
            "ಠ_ಠ",
            "(҂⌣̀_⌣́)",
            "(¬_¬)ﾉ",
            "ಥ⌣ಥ",
            "(´･_･`)",
            "(●__●)",
            "(⊙_☉)",
            "(」ﾟﾛﾟ)｣",
            "(◎_◎;)",
            "(C_C)",
            "(^_^;)",
            "(#^.^#)",
            "(*´∀`*)",
            "（//･_･//)",
            "(⌒_⌒;)",
            "♡´･ᴗ･`♡",
            "(´∀｀)♡",
            "( ˘ ³˘)♥",
            "(●♡∀♡)",
            "(｡♥‿♥｡)",
            "(\u25cd\u2022\u1d17\u2022\u25cd)\u2764",
            "(♥ω♥*)",
            "♥(✿ฺ´∀`✿ฺ)ﾉ",
            "乂❤‿❤乂",
            "～(^з^)-♡",
            "（￣へ￣）",
            "(￣^￣)",
            "（￣～￣;）",
            "(￣ω￣;)",
            "╮(─▽─)╭",
            "ヽ（´ー｀）┌",
            "＼(;´□｀)/",
            "┐(￣ヮ￣)┌",
            "¯°_o)/¯",
            "＼（〇_ｏ）／",
            "ヽ( ´¬`)ノ",
            "（＾～＾）",
            "╮(╯▽╰)╭"
    };
}
