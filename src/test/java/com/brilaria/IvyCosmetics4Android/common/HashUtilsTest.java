package com.brilaria.IvyCosmetics4Android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The server keeps only the hash sent at sign-up or password reset and compares later logins
 * with it, so the hash of a login id and password must never change.
 */
public class HashUtilsTest {

    @Test
    public void passwordHashIsStableAndSaltedByLoginId() {
        String hash = HashUtils.getHash(HashUtils.getHashSalt("AB1234"), "password1");

        assertEquals("42477332e823e233e6c9bf7875874ad2414bbf382de4f2aa6f9d1e69f321f186", hash);
        assertNotEquals(hash, HashUtils.getHash(HashUtils.getHashSalt("AB1235"), "password1"));
        assertNotEquals(hash, HashUtils.getHash(HashUtils.getHashSalt("AB1234"), "password2"));
    }
}
