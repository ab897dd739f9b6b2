/*
 * Handles touches on a dialog's root view, treating any touch outside the root's hit rectangle as
 * an outside tap that is reported to the dialog and consumed.
 */
package listeners;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obtalin.dialog.BaseCustomDialog;
import com.utils.LogUtils;

public final class DialogTouchListener implements View.OnTouchListener {
    public final BaseCustomDialog dialog;
    public final View root;

    public DialogTouchListener(BaseCustomDialog dialog, View view) {
        this.dialog = dialog;
        this.root = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        LogUtils.logPrint("BaseCustomDialog", "root onTouch " + event.getAction());
        BaseCustomDialog dialog = this.dialog;

        // 点击在Dialog外的时候的处理
        Rect windowRect = dialog.windowRect;
        // dialog.windowRect is reused as the output, so it is overwritten on every touch; the
        // touch coordinates are truncated to int before the test.
        root.getHitRect(windowRect);
        if (!windowRect.contains((int) event.getX(), (int) event.getY())) {
            // onDialogTouch runs before the cancel check, so the dialog hears every outside touch
            // whether or not it is then dismissed.
            dialog.onDialogTouch(event);

            if (dialog.isCancelable()) {
                LogUtils.logPrint("BaseCustomDialog", "root onTouch b");
                dialog.dismissAllowingStateLoss();
                return true;
            } else {
                // 如果是不可取消的，则点击Dialog外部不进行处理
                LogUtils.logPrint("BaseCustomDialog", "root onTouch c");
                return true;
            }
        } else {
            LogUtils.logPrint("BaseCustomDialog", "root onTouch in side");
        }

        // Returning false for inside touches lets normal touch handling continue.
        return false;
    }
}
