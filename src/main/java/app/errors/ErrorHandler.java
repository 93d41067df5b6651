/*
 * Declares one callback that receives an exception together with its reporting context.
 */
package app.errors;

import reporting.ErrorContext;

public interface ErrorHandler {
    void handle(Exception exception,ErrorContext errorContext);
}
