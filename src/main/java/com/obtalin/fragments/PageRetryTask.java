/*
 * Each run bumps the WebPageClient's retryCount and reposts itself after 500 ms while the count is
 * below 5, so after a reset to 0 it runs five times.
 */
package com.obtalin.fragments;

public final class PageRetryTask implements Runnable
{
    public final WebPageClient client;

    public PageRetryTask(WebPageClient client)
    {
        this.client = client;
    }

    @Override
    public void run()
    {
        if (++client.retryCount < 5) {
            client.fragment.webView.postDelayed(client.retryTask, 500);
        }
    }
}
