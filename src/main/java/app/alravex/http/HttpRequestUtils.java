/*
 * An empty utility class in the http package, with no members.
 */
package app.alravex.http;

public class HttpRequestUtils {
}
