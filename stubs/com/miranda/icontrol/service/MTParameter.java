// Stand-in for iControl's MTParameter (iControl's service API is not served): holds a parameter's value.
package com.miranda.icontrol.service;

public class MTParameter {

    private final Object value;

    public MTParameter(Object value, int type, boolean readOnly, int count) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
