/*
 * Holds 25 fixed kaomoji strings in one public static array with no methods, so callers read or
 * iterate the array directly.
 */
package app.emoticon;

public class CryingKaomojis {
    /**
     * Two faces appear twice each, so the length counts entries rather than distinct faces.
     */
    public static final String[] faces = {"(ToT)",
            "(┳Д┳)",
            "(个_个)",
            "(\u3112o\u3112)",
            "╥﹏╥",
            "(╯︵╰,)",
            "(╥_╥)",
            "(T⌓T)",
            "⊙︿⊙",
            "(T_T)",
            "(\uff34\u25bd\uff34)",
            "(T\uff3fT)",
            "(╯︵╰,)",
            "o(╥﹏╥)o",
            "ಥ_ಥ",
            "(╥_╥)",
            "╮(─▽─)╭",
            "ヽ（´ー｀）┌",
            "＼(;´□｀)/",
            "┐(￣ヮ￣)┌",
            "¯°_o)/¯",
            "＼（〇_ｏ）／",
            "ヽ( ´¬`)ノ",
            "（＾～＾）",
            "╮(╯▽╰)╭"};

}
