package reporting;

/**
 * What an ErrorHandler is told about where an exception happened.
 */
public class ErrorContext {
    public final String where;

    public ErrorContext(String where) {
        this.where = where;
    }
}
