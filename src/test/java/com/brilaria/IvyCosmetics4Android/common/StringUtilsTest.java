/*
 * Pins the format checks on ids, phone numbers, mail addresses, kana names and postal codes
 * through StringUtils and PersonAddress.validSelf. Each check is fed values at its edges: wrong
 * letter counts, full-width characters, hyphens, lengths one under or over the limit, and empty
 * strings. validSelf is expected to return null when an address is acceptable and a message string
 * when it is not.
 */
package com.brilaria.IvyCosmetics4Android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilaria.IvyCosmetics4Android.model.PersonAddress;

import org.junit.Test;

/**
 * The input format checks that login, sign-up, password reset and the customer editors rely on.
 */
public class StringUtilsTest {

    @Test
    public void salesPersonCodeHasTwoLettersAndFourDigitsOrOneLetterAndFiveDigits() {
        // checkManagerId accepts two capital letters and four digits. checkManagerImId accepts one
        // capital letter and five digits, and the next lines expect each to reject the other's
        // form.
        assertTrue(StringUtils.checkManagerId("AB1234"));
        assertTrue(StringUtils.checkManagerImId("A12345"));
        assertFalse(StringUtils.checkManagerId("A12345"));
        assertFalse(StringUtils.checkManagerImId("AB1234"));
        assertFalse(StringUtils.checkManagerId("ab1234"));
        assertFalse(StringUtils.checkManagerId("AB12345"));
        // Full-width letters and digits are rejected, even though they read the same as an
        // accepted code.
        assertFalse(StringUtils.checkManagerId("ＡＢ１２３４"));
        assertFalse(StringUtils.checkManagerImId(""));
    }

    @Test
    public void phoneNumbersStartWithZeroAndMobileNumbersHaveElevenDigits() {
        assertTrue(StringUtils.checkTel("0312345678"));
        // checkTel takes a leading 0 and between 6 and 13 digits in all. Six digits passes here,
        // while five and fourteen fail below.
        assertTrue(StringUtils.checkTel("012345"));
        assertTrue(StringUtils.checkTel("0123456789012"));
        assertFalse(StringUtils.checkTel("01234"));
        assertFalse(StringUtils.checkTel("01234567890123"));
        assertFalse(StringUtils.checkTel("1234567890"));
        // Hyphens are not allowed, so numbers must be entered as digits only.
        assertFalse(StringUtils.checkTel("03-1234-5678"));

        assertTrue(StringUtils.checkMobileTel("09012345678"));
        assertTrue(StringUtils.checkMobileTel("07012345678"));
        // checkMobileTel needs 11 digits and a mobile prefix: 090 and 070 pass, while an 11-digit
        // 03 number fails.
        assertFalse(StringUtils.checkMobileTel("03123456789"));
        assertFalse(StringUtils.checkMobileTel("0901234567"));
        assertFalse(StringUtils.checkMobileTel("090-1234-5678"));
    }

    @Test
    public void mailNeedsADotAfterTheAtSignAndOnlyHalfWidthCharacters() {
        assertTrue(StringUtils.checkMail("hanako@example.com"));
        assertFalse(StringUtils.checkMail("hanako@example"));
        assertFalse(StringUtils.checkMail("hanako.example.com"));
        assertFalse(StringUtils.checkMail("@example.com"));

        assertTrue(StringUtils.checkHalfWidthCharacters("hanako@example.com"));
        // An empty string passes the half-width check, so emptiness has to be caught elsewhere.
        assertTrue(StringUtils.checkHalfWidthCharacters(""));
        assertFalse(StringUtils.checkHalfWidthCharacters("ｈａｎａｋｏ@example.com"));
    }

    @Test
    public void addressAcceptsOnlySevenHalfWidthDigitsAsPostalCode() {
        PersonAddress address = new PersonAddress();
        address.prefecture = "東京都";
        address.address_1 = "渋谷区";

        // The postal code is held in two fields of three and four digits. Seven half-width digits
        // across both is the only filled form accepted.
        address.postcalCode_1 = "150";
        address.postcalCode_2 = "0001";
        assertNull(address.validSelf());

        address.postcalCode_2 = "001";
        assertEquals("郵便番号が不正です", address.validSelf());

        address.postcalCode_1 = "１５０";
        address.postcalCode_2 = "0001";
        // Full-width digits in the first field give the same message as a wrong length.
        assertEquals("郵便番号が不正です", address.validSelf());

        // 郵便番号は任意
        address.postcalCode_1 = "";
        address.postcalCode_2 = "";
        assertNull(address.validSelf());
    }

    @Test
    public void kanaNamesAreFullWidthKatakanaAndHiraganaSearchesBecomeKatakana() {
        // Only hiragana is turned into katakana; the space between the names is kept.
        assertEquals("ヤマダ ハナコ", StringUtils.hiraganaToKatakana("やまだ はなこ"));
        assertTrue(StringUtils.checkKana(StringUtils.hiraganaToKatakana("やまだ")));
        assertTrue(StringUtils.checkKana("ヤマダー"));
        assertFalse(StringUtils.checkKana("やまだ"));
        assertFalse(StringUtils.checkKana("山田"));
        // Half-width katakana is rejected, so names must use full-width katakana, with the long
        // vowel mark allowed as in the line above.
        assertFalse(StringUtils.checkKana("ﾔﾏﾀﾞ"));

        // A ruby of spaces only counts as not entered
        assertEquals("", StringUtils.isSpaceOnly(" 　 "));
        // isSpaceOnly returns the text with half- and full-width spaces removed, which is empty
        // for a text of spaces only.
        assertEquals("ヤマダハナコ", StringUtils.isSpaceOnly("ヤマダ　ハナコ"));
        // trimSpace strips half- and full-width spaces from both ends only, and keeps the inner
        // space.
        assertEquals("1-2 マンション", StringUtils.trimSpace("　1-2 マンション "));
    }
}
