/*
 * Carries one integer result, validated, with an empty message.
 */
package com.brilaria.IvyCosmetics4Android.result;

public class ValidateIntroducerResult extends Result {
    public int validated;

    ValidateIntroducerResult() {
        super("");
    }
}
