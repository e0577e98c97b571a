/*
 * A Gson-deserialized group of modifiers with its selection rules: whether it is required, a
 * select type, and minimum and maximum counts. clone returns a copy whose list holds cloned
 * modifiers, so a caller can change the copy without touching the original.
 */
package com.norneno.data.dto.foods;

import com.annimon.stream.Stream;
import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class CategoryModifiers implements Cloneable, Serializable {
	
	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;
	@SerializedName("modifiers")
	private List<Modifier> modifiers;
	@SerializedName("required")
	private boolean isRequired;
	@SerializedName("select_type")
	private SelectType selectType;
	@SerializedName("all_minimum")
	private int minimumCount;
	@SerializedName("all_maximum")
	private int maximumCount;
	
	@Override
	public CategoryModifiers clone() {
		CategoryModifiers clone = null;
		try {
			clone = (CategoryModifiers) super.clone();
			// super.clone copies fields shallowly, so the list would be shared. Replacing it with
			// mapped clones makes the copy's modifiers independent.
			clone.modifiers = Stream.of(modifiers).map(Modifier::clone).toList();
		} catch (CloneNotSupportedException exc) {
			Crashlytics.logException(exc);
		}
		// Returns null if the clone fails after the exception is logged.
		return clone;
	}
	
}
