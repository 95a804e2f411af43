/*
 * Stand-in for the maker's request/response library (ftcore): a server's answer, with its status
 * code (0 is success).
 */
package ftcore;

public class FTResponse extends FTMessage {
    public static final String PropertyStatusCode = "StatusCode";

    public Integer getStatusCode() {
        return getPropertyInteger(PropertyStatusCode);
    }

    public void setStatusCode(Integer statusCode) {
        setProperty(PropertyStatusCode, statusCode);
    }
}
