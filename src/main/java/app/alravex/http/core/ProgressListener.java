/*
 * A final, memberless implementation of the counting body's listener interface.
 */
package app.alravex.http.core;

public final class ProgressListener implements CountingRequestBody.Listener {
}
