/*
 * Holds the message field parsed from the complaint submission reply.
 */
package info.solritra.markazuzzaitunah.Complain;

public class ComplainStoreResponse {

    String message;

    public String getMessage() {
        return message;
    }
}
