/*
 * A postal address of zip code, city and street, all marked @Expose. It is a plain Serializable
 * value rather than a GiraObject, so it has no id or props.
 */
package gira.domain.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 地址：邮编、城市、街道
 */
@SuppressWarnings("serial")
public class Address implements Serializable {

	@Expose
	private String zipCode;
	@Expose
	private String city;
	@Expose
	private String street;

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
