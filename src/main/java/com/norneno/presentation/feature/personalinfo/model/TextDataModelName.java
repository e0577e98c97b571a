/*
 * Field names the mapper accepts. Each constant name must equal an uppercased server field name,
 * and each carries the string resource used as that field's hint.
 */
package com.norneno.presentation.feature.personalinfo.model;

import com.norneno.R;

public enum TextDataModelName {
    NAME(R.string.personal_info_name),
    PHONE(R.string.personal_info_mobile),
    EMAIL(R.string.personal_info_email),
    STREET(R.string.personal_info_street),
    HOME(R.string.personal_info_house),
    HOUSING(R.string.personal_info_corpus),
    ENTRANCE(R.string.personal_info_entrance),
    CODE(R.string.personal_info_code),
    FLOOR(R.string.personal_info_floor),
    APARTMENT(R.string.personal_info_apartment),
    DISCOUNT(R.string.personal_info_discount),
    PERSONS(R.string.personal_info_person),
    COMMENT(R.string.personal_info_comment),
    CHANGE(R.string.personal_info_sdachas),
    PROMO_CODE(R.string.personal_info_promocode);

    /**
     * Resource id passed to Context.getString by TextDataModelMapper.getHint.
     */
    private int hintResId;

    TextDataModelName(int hintResId) {
        this.hintResId = hintResId;
    }

    public int getHintResId() {
        return hintResId;
    }
}
