/*
 * Warns with a short toast when the presenter option is checked but no presenter is set; the
 * selection itself is left unchanged.
 */
package listeners;

import android.widget.RadioGroup;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.util.TipHelper;

public final class PresenterCheckListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.gift_target_user_presenter) {
            // Any presenterUid of zero or below counts as no presenter.
            if (KtvDataManager.instance.presenterUid <= 0) {
                TipHelper.showStringRes(R.string.current_no_presenter, Toast.LENGTH_SHORT);
            }
        }
    }
}
