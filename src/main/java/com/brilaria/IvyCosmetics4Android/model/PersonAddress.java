/*
 * Holds an address entered as two postal-code parts, a prefecture and two address lines. validSelf
 * returns the first error message that applies, or null when the address passes.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.StringUtils;

public class PersonAddress {
    public String postcalCode_1;
    public String postcalCode_2;
    public String prefecture;
    public String address_1;
    public String address_2;

    public String validSelf() {
        // The parts are joined without a separator, so 123 and 4567 give 1234567. The postal code
        // is checked only when non-empty, while prefecture and then address_1 are required.
        String postalCode = postcalCode_1 + postcalCode_2;
        if(!StringUtils.isEmpty(postalCode)) {
            if(!StringUtils.checkZipCode(postalCode) || !StringUtils.checkHalfWidthCharacters(postalCode)) {
                return "郵便番号が不正です";
            }
        }
        if(StringUtils.isEmpty(prefecture)) {
            return "都道府県を入力してください";
        }
        if(StringUtils.isEmpty(address_1)) {
            return "市区町村を入力してください";
        }
        return null;
    }
}
