package com.gv.card.service.commons.key;

/**
 * A key of the card's state: name() holds a value, info() that value's descriptive parameter.
 */
public class Key {

    public static final String INFO_SUFFIX = ".info";

    private final String name;

    public Key(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public String info() {
        // For example, "Fan.FPGA" gives "Fan.FPGA.info".
        return name + INFO_SUFFIX;
    }
}
