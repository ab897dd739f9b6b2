/*
 * Builds the About screen: shows the version label, opens the user agreement and a second page in
 * WebViewActivity, copies adId to the clipboard on tap and starts an error-log upload on a long
 * press of the icon. adId is meant to come from an RxJava observable subscribed on the io
 * scheduler and observed on the main thread, whose Disposable is handed to the base activity.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.util.AppUtils;
import com.utils.LogUtils;

import io.reactivex.Flowable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.schedulers.Schedulers;

public class AboutActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public TextView logTextView;
    /**
     * Empty until onNext assigns it; a tap on the ad id row before then copies the empty string.
     */
    public String adId = "";
    /**
     * Set on the first long press and not reset in this class, so repeated presses start only one
     * ErrorLogUploadThread unless that thread clears it.
     */
    public boolean isChecking = false;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);

        logTextView = findViewById(R.id.logText);
        TextView actionTitle = findViewById(R.id.action_title);
        actionTitle.setText(R.string.about_us);

        TextView aboutVersion = findViewById(R.id.about_version);
        // The version string resource is a format string filled with the build's version label.
        String version = getString(R.string.version, "1.8.0.0696_261020");
        aboutVersion.setText(version);

        findViewById(R.id.login_obtalin_icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isChecking) {
                    isChecking = true;
                    new ErrorLogUploadThread(AboutActivity.this).start();
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        bindClick(R.id.about_ad_id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(adId);
            }
        });

        TextView textView = findViewById(R.id.about_agreement);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched back on next.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("ACTION_WEBVIEW_URL", "https://app.example/privacy.html");
                intent.putExtra("ACTION_WEBVIEW_TITLE", getString(R.string.user_agreement));
                startActivity(intent);
            }
        });

        TextView facebookTextView = findViewById(R.id.fb_page);
        facebookTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        facebookTextView.getPaint().setAntiAlias(true);
        facebookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("ACTION_WEBVIEW_URL", "https://fb.me/exampleapp");
                intent.putExtra("ACTION_WEBVIEW_TITLE", getString(R.string.fb_fans_page));
                startActivity(intent);
            }
        });

        // Builds subscribeOn(Schedulers.io()).observeOn(main thread) by hand; the emitted String is
        // assigned to adId on the main thread.
        ObservableCreate observableCreate = new ObservableCreate(new EmptySubscriber());
        Scheduler scheduler = Schedulers.io();
        // Repeats the null check the subscribeOn operator makes, so a null scheduler fails here
        // before the chain is built.
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        ObservableSubscribeOn observableSubscribeOn = new ObservableSubscribeOn(observableCreate, scheduler);
        Scheduler mainThreadScheduler = AndroidSchedulers.mainThread();
        int bufferSize = Flowable.bufferSize();
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        // The false argument means errors are not delayed behind queued items; the queue size is
        // Flowable's default buffer size.
        ObservableObserveOn observableObserveOn = new ObservableObserveOn(observableSubscribeOn, mainThreadScheduler, false, bufferSize);

        observableObserveOn.subscribe(new Observer() {
            @Override
            public void onError(Throwable throwable) {
                LogUtils.logError("AboutActivity", throwable);
            }

            @Override
            public void onNext(Object obj) {
                // The cast relies on the source emitting Strings, as EmptySubscriber's type
                // parameter declares.
                adId = (String) obj;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Handed to the base activity's addDisposable, so the subscription is tracked
                // together with this screen.
                addDisposable(disposable);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
