package com.gv.card.service.behaviour;

import com.gv.card.service.behaviour.api.UiMetadataProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * UI texts from the resource ui-metadata.properties: "key.label" is the label of parameter key,
 * "key.value" the display text of value for parameter key. Without an entry the key or value itself is shown.
 */
public class PropertiesUiMetadataProvider implements UiMetadataProvider {

    private final Properties texts = new Properties();

    public PropertiesUiMetadataProvider() throws IOException {
        // The resource must be on the classpath. Otherwise the stream is null and load() throws
        // NullPointerException.
        try (InputStream in = PropertiesUiMetadataProvider.class.getResourceAsStream("/ui-metadata.properties")) {
            texts.load(in);
        }
    }

    @Override
    public String getLabel(String key) {
        return texts.getProperty(key + ".label", key);
    }

    @Override
    public String getValue(String key, String value) {
        // For example, getValue("Fan.FPGA", "true") looks up "Fan.FPGA.true" and falls back to
        // "true".
        return texts.getProperty(key + "." + value, value);
    }
}
