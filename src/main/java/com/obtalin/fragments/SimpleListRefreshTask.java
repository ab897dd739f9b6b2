/*
 * Wraps a single setRefreshing call on the controller's helper as a Runnable; the enabled flag
 * fixed at construction decides whether refreshing is switched on or off.
 */
package com.obtalin.fragments;

public final class SimpleListRefreshTask implements Runnable
{
    public final boolean enabled;
    public final SimpleListFragment.SimpleRecyclerViewController owner;

    public SimpleListRefreshTask(SimpleListFragment.SimpleRecyclerViewController owner, boolean enabled)
    {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        if (enabled) {
            owner.helper.setRefreshing(true);
        } else {
            owner.helper.setRefreshing(false);
        }
    }
}
