/*
 * Holds the token and numeric role id read from a login reply.
 */
package info.solritra.markazuzzaitunah.Auth;

public class LoginResponse {
    private String token;
    private int role_id;

    public String getToken() {
        return token;
    }

    public int getRoleId() {
        return role_id;
    }
}
