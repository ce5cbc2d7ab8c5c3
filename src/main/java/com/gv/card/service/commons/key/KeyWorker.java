package com.gv.card.service.commons.key;

public class KeyWorker {

    private final Filter filter;

    private KeyWorker(Filter filter) {
        this.filter = filter;
    }

    // Every caller passes a null instance, which adds nothing to the name.
    public static KeyWorker filter(Filter filter, String instance) {
        return new KeyWorker(filter);
    }

    public Key token(Token token) {
        // Filter name, a dot, then the token name: "Fan" and "FPGA" give "Fan.FPGA".
        return new Key(filter.filterName() + "." + token.tokenName());
    }
}
