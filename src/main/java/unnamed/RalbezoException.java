/*
 * A checked exception with its own message, returned by toString, and a numeric code. The
 * no-argument and code-only constructors leave toString returning null.
 */
package unnamed;

public class RalbezoException extends Exception {

    private String message;
    public int code;

    public RalbezoException() {

    }

    public RalbezoException(int code) {
        this.code=code;
    }

    public RalbezoException(RalbezoException ex) {

        code=ex.code;
        message=ex.toString();

    }

    public RalbezoException(String message) {
        super("");

        this.message=message;
    }

    public String toString() {
        return message;
    }


}
