/*
 * Hosts a single BaseFragment chosen by the caller. startFragmentActivity packs the title, the
 * optional right-button text, the fragment class and an argument bundle into the intent.
 * initContent reads them back and either sets up the action bar or hides all of its children; it
 * then creates the fragment by reflection and places it in the content container.
 * handleBackPressed and the back button both let currentFragment's shouldInterceptBack decide
 * first.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;

/**
 * 用于加载单一Fragment的Activity，用户不用处理Fragment的相关跳转过程即可使用。
 * <p>
 * <b>Example:</b><pre>
 * RcFragmentActivity.startFragmentActivity(activity, "XXX", null, BaseFragment.class, new Bundle());
 * </pre>
 */
public class RcFragmentActivity extends BaseActivity implements BaseFragment.FragmentHostHelper {
    public static final int DEFAULT_FLAGS = 0;

    public BaseFragment currentFragment;

    public static void startFragmentActivity(final BaseActivity activity, final String title,
                                             final String rightTitle,
                                             final Class fragmentClass,
                                             final Bundle args) {
        final Intent intent = new Intent();
        intent.setClass(activity, RcFragmentActivity.class);
        intent.putExtra("TITLE", title);
        // A Class is Serializable, so the fragment type travels as a serializable extra and is
        // read back with getSerializableExtra.
        intent.putExtra("FRAGMENT", fragmentClass);
        // This helper always sends true; initContent also treats a missing extra as true.
        intent.putExtra("SHOW_NAV_BAR", true);
        // The right-button extra is only added when non-empty, so initContent reads null and
        // leaves the right button untouched.
        if (!TextUtils.isEmpty(rightTitle)) {
            intent.putExtra("RIGHT_BUTTON", rightTitle);
        }
        intent.putExtra("ARGS", args);
        activity.startActivity(intent);
    }


    @Override
    public final void setTitle(final CharSequence title) {
        TextView titleTextView = (TextView) findViewById(R.id.action_title);
        // When the layout has no action_title view, setTitle does nothing.
        if(titleTextView != null){
            titleTextView.setText(title);
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // Returns false, so normal back handling runs, when no fragment was created or the
        // fragment declines to handle back.
        return currentFragment != null && currentFragment.shouldInterceptBack();
    }

    @Override
    public final void initContent(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_rc_fragment);
        enableBackCallback();

        final Intent intent = getIntent();
        // Without an intent, the layout stays empty and no back listener or fragment is set up.
        if (intent == null) {
            return;
        }

        final ViewGroup actionBar = (ViewGroup) findViewById(R.id.action_bar);
        if (intent.getBooleanExtra("SHOW_NAV_BAR", true)){
            String title = intent.getStringExtra("TITLE");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            String rightText = intent.getStringExtra("RIGHT_BUTTON");
            if (!TextUtils.isEmpty(rightText)) {
                final TextView rightTitle = (TextView) findViewById(R.id.action_right);
                rightTitle.setText(rightText);
                rightTitle.setVisibility(View.VISIBLE);
                rightTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (currentFragment != null) {
                            // The right button's only action is to call the hosted fragment's
                            // onPreShow.
                            currentFragment.onPreShow();
                        }
                    }
                });
            }
        } else {
            // 隐藏所有itembar
            for (int i = 0; i < actionBar.getChildCount(); i++) {
                actionBar.getChildAt(i).setVisibility(View.GONE);
            }
        }
        View btnback= findViewById(R.id.action_back);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors handleBackPressed: the fragment can consume the tap, and otherwise
                // the activity finishes.
                if (currentFragment != null && currentFragment.shouldInterceptBack()) {
                    return;
                }
                finish();
            }
        });
        @SuppressWarnings("unchecked")
        final Class<? extends BaseFragment> fragmentClass =
                (Class<? extends BaseFragment>) intent.getSerializableExtra("FRAGMENT");
        if (fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If creation or setup
                // throws, the exception is only printed and no fragment is committed.
                currentFragment = fragmentClass.newInstance();
                currentFragment.setArguments(intent.getBundleExtra("ARGS"));
                // The fragment's class name doubles as its transaction tag.
                final String tag = fragmentClass.getName();
                getSupportFragmentManager().beginTransaction().replace(R.id.content,
                        currentFragment, tag).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void releaseData() {
    }
}
