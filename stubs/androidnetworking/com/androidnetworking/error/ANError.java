/* Stand-in for Fast Android Networking's error (see AndroidNetworking). */
package com.androidnetworking.error;

/**
 * Only a cause is kept; the library's ANError also carries an error code, body and detail.
 */
public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
