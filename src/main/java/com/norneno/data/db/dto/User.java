/*
 * Holds the user's contact and discount fields as one OrmLite "user" row. setData and getData give
 * access by TextDataModelName key, sending address keys to the nested Address object.
 */
package com.norneno.data.db.dto;

import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class User {
	
	/**
	 * Stays 0 unless changed, which is the key UserDao.queryForId(0) reads.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id = 0;
	@DatabaseField(columnName = "name")
	public String name;
	@DatabaseField(columnName = "phone")
	public String phone;
	@DatabaseField(columnName = "email")
	public String email;
	@DatabaseField(columnName = "discount")
	public String discount;
	@DatabaseField(columnName = "promo_code")
	public String promoCode;
	/**
	 * Has no DatabaseField, so it is not a column. UserDao saves and loads it through the address
	 * DAO, and the initializer gives setData and getData an object to use on a new User.
	 */
	public Address address = new Address();
	
	/**
	 * Each listed key writes exactly one field. A key without a case leaves the user unchanged,
	 * and a null key throws NullPointerException when the switch runs.
	 */
	public void setData(TextDataModelName dataModelName, String value) {
		switch (dataModelName) {
			case NAME:
				name = value;
				break;
			case PHONE:
				phone = value;
				break;
			case EMAIL:
				email = value;
				break;
			case STREET:
				address.setStreet(value);
				break;
			case HOME:
				address.setHome(value);
				break;
			case HOUSING:
				address.setHousing(value);
				break;
			case ENTRANCE:
				address.setEntrance(value);
				break;
			case CODE:
				address.setCode(value);
				break;
			case FLOOR:
				address.setFloor(value);
				break;
			case APARTMENT:
				address.setApartment(value);
				break;
			case DISCOUNT:
				discount = value;
				break;
			case PROMO_CODE:
				promoCode = value;
				break;
		}
	}
	
	/**
	 * Returns null when the field is unset or the key has no case here. For example, a new User
	 * gives null for STREET.
	 */
	public String getData(TextDataModelName dataModelName) {
		String value = null;
		switch (dataModelName) {
			case NAME:
				value = name;
				break;
			case PHONE:
				value = phone;
				break;
			case EMAIL:
				value = email;
				break;
			case STREET:
				value = address.getStreet();
				break;
			case HOME:
				value = address.getHome();
				break;
			case HOUSING:
				value = address.getHousing();
				break;
			case ENTRANCE:
				value = address.getEntrance();
				break;
			case CODE:
				value = address.getCode();
				break;
			case FLOOR:
				value = address.getFloor();
				break;
			case APARTMENT:
				value = address.getApartment();
				break;
			case DISCOUNT:
				value = discount;
				break;
			case PROMO_CODE:
				value = promoCode;
				break;
		}
		return value;
	}
}
