/*
 * Supplies display text: a label for each key and a display form for each key and value.
 */
package com.gv.card.service.behaviour.api;

public interface UiMetadataProvider {

    String getLabel(String key);

    String getValue(String key, String value);
}
