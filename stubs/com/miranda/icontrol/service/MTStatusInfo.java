// Stand-in for iControl's MTStatusInfo (iControl's service API is not served): a labelled set of status lines.
package com.miranda.icontrol.service;

public class MTStatusInfo {

    public final String label;
    public final MTStatus[] status;

    public MTStatusInfo(String label, MTStatus[] status) {
        this.label = label;
        this.status = status;
    }
}
