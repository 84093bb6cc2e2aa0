/*
 * Unchecked error whose message is the API response text it was given.
 */
package org.prinevik.connector;

public class ApiConnectorExecutionException extends RuntimeException {
    
    public ApiConnectorExecutionException(String response) {
        super(response);
    }
}
