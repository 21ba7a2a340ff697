// Stand-in for the LINE SDK's com.linecorp.linesdk.LineAccessToken (LINE login is not served here): the
// token a login gave, with how long it lasts and when it was issued.
package com.linecorp.linesdk;

public class LineAccessToken {

    private final String accessToken;
    private final long expiresInMillis;
    private final long issuedClientMillis;

    public LineAccessToken(String accessToken, long expiresInMillis, long issuedClientMillis) {
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientMillis = issuedClientMillis;
    }
}
