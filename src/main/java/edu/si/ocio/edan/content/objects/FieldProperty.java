/*
 * Holds the settings for one field: three boolean flags that start true and a field type that
 * starts as STRING. Schema keeps these in a map with String keys.
 */
package edu.si.ocio.edan.content.objects;

public class FieldProperty {

    public boolean isIndexed() {
        return indexed;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    boolean indexed = true;
    boolean displayed = true;

    public enum FieldType {
        STRING, TEXT
    }

    public boolean isMultivalued() {
        return multivalued;
    }

    public void setMultivalued(boolean multivalued) {
        this.multivalued = multivalued;
    }

    boolean multivalued = true;


    public FieldType getFieldType() {
        // Whenever the stored type is null, STRING is saved and returned, so later calls see the
        // same value.
        if (fieldType == null)
            fieldType = FieldType.STRING;
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        // toString is called on the argument before it is stored, so a null argument throws
        // NullPointerException and the old type stays in place.
        System.out.println("SETTINGH--" + fieldType.toString());
        this.fieldType = fieldType;
    }

    private FieldType fieldType = FieldType.STRING;


}
