/*
 * Plain holder for a postal address split into zip code, prefecture, city and number, with public
 * mutable fields.
 */
package com.brilaria.IvyCosmetics4Android.model;

public class Address {
	public String zipCode;
	public String prefecture;
	public String city;
	public String number;

	public Address() {

	}

	public Address(String zipCode, String prefecture, String city, String number) {
		this.zipCode = zipCode;
		this.prefecture = prefecture;
		this.city = city;
		this.number = number;
	}
}
