/*
 * Static string helpers for null or empty checks, removing half-width and full-width spaces,
 * hiragana-to-katakana conversion, URL decoding, span-based resizing and date parsing. It also has
 * regex checks for codes, phone numbers, mail, postal codes, katakana and printable ASCII. Each
 * check returns false for null before matching.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文字列関数をまとめたクラスです
 */
public class StringUtils {

    /**
     * null または "" なら true を返します
     */
    public static boolean isEmpty(String aString) {
        return aString == null || aString.length() == 0;
    }

    /**
     * 半角・全角スペースを全て取り除きます
     */
    public static String removeSpace(String aString) {
        if (aString == null) {
            return null;
        }
        // The character class holds an ASCII space and an ideographic space (U+3000); tabs and
        // newlines are kept.
        return aString.replaceAll("[ 　]", "");
    }

    /**
     * 前後の半角・全角スペースを取り除きます
     */
    public static String trimSpace(String aString) {
        if (aString == null) {
            return null;
        }
        // Both alternatives are anchored, one at the start and one at the end, so inner spaces
        // stay: " a b " becomes "a b".
        return aString.replaceAll("^[ 　]+|[ 　]+$", "");
    }

    /**
     * スペースを取り除いた文字列を返します。スペースのみ(またはnull)なら "" になります
     */
    public static String isSpaceOnly(String aString) {
        if (aString == null) {
            return "";
        }
        // Returns the text with spaces removed, so a result of "" means the input held only spaces
        // or was null.
        return removeSpace(aString);
    }

    /**
     * ひらがなをカタカナに変換します
     */
    public static String hiraganaToKatakana(String aString) {
        StringBuilder sb = new StringBuilder(aString);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // Hiragana ぁ (U+3041) through ゖ (U+3096) map one-to-one onto katakana ァ (U+30A1)
            // through ヶ (U+30F6) at a constant offset of 0x60. For example, か U+304B becomes カ
            // U+30AB. Other characters, including ー, are left as they are.
            if (c >= 'ぁ' && c <= 'ゖ') {
                sb.setCharAt(i, (char) (c - 'ぁ' + 'ァ'));
            }
        }
        return sb.toString();
    }

    /**
     * URLデコードします(UTF-8)
     */
    public static String urlDecode(String aString) {
        try {
            // Decoding also turns "+" into a space.
            return URLDecoder.decode(aString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so returning the input unchanged is only a fallback.
            return aString;
        }
    }

    /**
     * 文字の大きさを変えた文字列(ヒント用)を返します
     */
    public static CharSequence resizeString(String aString, float aProportion) {
        SpannableString spannableString = new SpannableString(aString);
        // The span covers the whole string. A proportion of 0.8 draws the text at 80% of the
        // view's text size.
        spannableString.setSpan(new RelativeSizeSpan(aProportion), 0, aString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 書式に従って文字列を日付にします。解析できなければ null を返します
     */
    public static Date dateFromDateFormat(String aString, String aFormat) {
        try {
            return new SimpleDateFormat(aFormat).parse(aString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 販売員コード: 大文字のアルファベット２つ + 数字４桁
     */
    public static boolean checkManagerId(String aString) {
        // matches tests the whole string: AB1234 passes, while ab1234 and AB12345 fail.
        return aString != null && aString.matches("^[A-Z]{2}[0-9]{4}$");
    }

    /**
     * IM販売員コード: 大文字のアルファベット１つ + 数字５桁
     */
    public static boolean checkManagerImId(String aString) {
        return aString != null && aString.matches("^[A-Z][0-9]{5}$");
    }

    /**
     * 電話番号: 0で始まる6〜13桁の数字
     */
    public static boolean checkTel(String aString) {
        // A leading 0 plus 5 to 12 more digits, so 6 to 13 digits in total, with no hyphens.
        return aString != null && aString.matches("^0[0-9]{5,12}$");
    }

    /**
     * 携帯電話番号: 1桁目と3桁目が0の11桁の数字
     */
    public static boolean checkMobileTel(String aString) {
        // Pattern is 0, any digit, 0, then eight digits: eleven digits in total with no hyphens.
        return aString != null && aString.matches("^0[0-9]0[0-9]{8}$");
    }

    /**
     * メールアドレス: @ の後に . があること
     */
    public static boolean checkMail(String aString) {
        // Requires exactly one @, no whitespace, and after the @ a dot with at least one character
        // on each side.
        return aString != null && aString.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    }

    /**
     * 郵便番号: 7桁の数字
     */
    public static boolean checkZipCode(String aString) {
        return aString != null && aString.matches("^[0-9]{7}$");
    }

    /**
     * 全角カタカナ(長音符・中黒を含む)のみ
     */
    public static boolean checkKana(String aString) {
        // The range ァ to ヶ covers full-width katakana. Spaces and half-width katakana fail, and
        // the empty string fails because of the +.
        return aString != null && aString.matches("^[ァ-ヶー・]+$");
    }

    /**
     * 半角文字(ASCIIの表示文字)のみ
     */
    public static boolean checkHalfWidthCharacters(String aString) {
        // Allows space through tilde. The * lets the empty string pass, unlike checkKana.
        return aString != null && aString.matches("^[\\x20-\\x7E]*$");
    }
}
