/*
 * Empty class with no members, so it holds no state or behavior.
 */
package app.alravex.share.internal;

public class ShareType {
}
