/*
 * A menu food deserialized from JSON, with a list of parameter variants. chosenParameters picks
 * the current FoodParameter, and the modifier queries delegate to it. The label and the price and
 * discount flags have no SerializedName and are filled in on the app side.
 */
package com.norneno.data.dto.foods;

import com.annimon.stream.Stream;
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
public class Food implements Serializable {

	private int index;
	@SerializedName("name")
	private String name;
	@SerializedName("parameters")
	private List<FoodParameter> parameters;
	@SerializedName("category_id")
	private int categoryId;
	@SerializedName("description")
	private String description;
	@SerializedName("image")
	private String image;
	@SerializedName("modifiers_groups_ids")
	private List<Integer> modifiersGroupsId;
	@SerializedName("label_id")
	private int labelId;

	private Label label;
	/**
	 * An index into parameters that defaults to the first entry. getChosenParameter throws if the
	 * list is empty or the index is past its end.
	 */
	private int chosenParameters = 0;
	private boolean isInPrice;
	private boolean isInDiscount;

	public FoodParameter getChosenParameter() {
		return parameters.get(chosenParameters);
	}
	
	public boolean isHaveModifier() {
		return getChosenParameter().isHaveModifiers();
	}
	
	public boolean isRequiredModifiers() {
		return getChosenParameter().isRequiredModifiers();
	}
	
	public boolean isHaveLabel() {
		return label != null;
	}
	
	/**
	 * Every parameter gets the same list reference, not a copy.
	 */
	public void setModifiers(List<CategoryModifiers> categoryModifiers) {
		Stream.of(this.parameters).forEach(value -> value.setCategoryModifiers(categoryModifiers));
	}
	
}
