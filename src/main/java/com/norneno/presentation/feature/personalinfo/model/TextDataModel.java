/*
 * Plain holder for one form field's display settings, filled by TextDataModelMapper.map: the enum
 * name, the server group, the required flag, a combination of android.text.InputType flags, and a
 * hint that already ends with an asterisk when the field is required.
 */
package com.norneno.presentation.feature.personalinfo.model;

public class TextDataModel {

    private TextDataModelName name;
    private String group;
    private boolean isRequired;
    private int inputType;
    private String hint;

    public TextDataModelName getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int getInputType() {
        return inputType;
    }

    public String getHint() {
        return hint;
    }

    public void setName(TextDataModelName name) {
        this.name = name;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
