package com.brilaria.IvyCosmetics4Android.model;

/**
 * Exposes a login id and a password through two getters.
 */
public interface AuthenticationInfo {
	String getLoginId();
	String getPassword();
}
