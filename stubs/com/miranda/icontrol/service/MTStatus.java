// Stand-in for iControl's MTStatus (iControl's service API is not served): one status line.
package com.miranda.icontrol.service;

public class MTStatus {

    public final String text;
    public final int status;
    public final String friendlyText;

    public MTStatus(String text, String friendlyText, String description, int status) {
        this(text, status, friendlyText);
    }

    public MTStatus(String text, int status, String friendlyText) {
        this.text = text;
        this.status = status;
        this.friendlyText = friendlyText;
    }
}
