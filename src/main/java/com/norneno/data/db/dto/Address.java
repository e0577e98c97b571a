/*
 * Maps one OrmLite "address" row, with Lombok's @Data generating the getters and setters that
 * User.setData and User.getData call.
 */
package com.norneno.data.db.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

@Data
@DatabaseTable(tableName = "address")
public class Address {
	
	/**
	 * Defaults to 0, like User's id.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id = 0;
	@DatabaseField(columnName = "street")
	private String street;
	@DatabaseField(columnName = "home")
	private String home;
	/**
	 * The Java field is named housing but the column is "block".
	 */
	@DatabaseField(columnName = "block")
	private String housing;
	@DatabaseField(columnName = "entrance")
	private String entrance;
	@DatabaseField(columnName = "code")
	private String code;
	@DatabaseField(columnName = "floor")
	private String floor;
	@DatabaseField(columnName = "apartment")
	private String apartment;
	
}
