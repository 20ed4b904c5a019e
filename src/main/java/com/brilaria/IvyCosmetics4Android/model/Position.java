/*
 * Lists positions by name, each with a three-digit code, and converts a constant's name into its
 * code.
 */
package com.brilaria.IvyCosmetics4Android.model;

public enum Position {
    販社("040", "販社"),
    リーダー美容指導("032", "リーダー美容指導"),
    美容指導("031", "美容指導"),
    メンズ("029", "メンズ"),
    営業所("030", "営業所"),
    BM("020", "BM"),
    IM("010", "IM"),
    ゲスト("000", "ゲスト");

    private String mCode;
    private String mName;

    Position(String code, String name) {
        mCode = code;
        mName = name;
    }

    public static String getPositionCodeFromName(String name) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant. BM
        // returns "020".
        return valueOf(name).mCode;
    }

    /**
     * Six names in declaration order; IM and ゲスト are left out.
     */
    public static String[] getPositionNames() {
        return new String[] {"販社",
                            "リーダー美容指導",
                            "美容指導",
                            "メンズ",
                            "営業所",
                            "BM"};
    }
}
