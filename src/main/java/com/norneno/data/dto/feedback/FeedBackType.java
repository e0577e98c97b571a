/*
 * Two feedback kinds, which Gson serializes as "positive" and "negative".
 */
package com.norneno.data.dto.feedback;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public enum FeedBackType implements Serializable {
	@SerializedName("positive")
	POSITIVE,
	@SerializedName("negative")
	NEGATIVE;
	
	/**
	 * The English locale keeps the result from depending on the device locale.
	 */
	@NonNull
	public String getLowerCaseName() {
		return name().toLowerCase(Locale.ENGLISH);
	}
}
