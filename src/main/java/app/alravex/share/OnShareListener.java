/*
 * Receives the outcome of a share, together with the whereShare target and an optional message.
 */
package app.alravex.share;

public interface OnShareListener {

    void onShareSuccess(int where, String message);

    void onShareFailed(int where, String message);

    void onShareCanceled(int where, String message);
}
