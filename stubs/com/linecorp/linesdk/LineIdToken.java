/* Stand-in for LINE Login's ID token (see auth.LineLoginApi): the raw JWT as the answer gave it. */
package com.linecorp.linesdk;

public class LineIdToken {
    private final String rawString;

    public LineIdToken(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }
}
