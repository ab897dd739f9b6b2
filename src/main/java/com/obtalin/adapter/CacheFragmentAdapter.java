/*
 * Pager adapter that builds every page as an instance of one fragment class, with argsList giving
 * one argument Bundle per page and fixing the page count. Destroyed fragments are queued through
 * weak references. getItem reuses one of them by swapping in the new page's arguments, or else
 * creates a new instance.
 */
package com.obtalin.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class CacheFragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    public final ArrayList argsList;
    public final LinkedList<WeakReference<T>> recycledFragments;
    public final Class fragmentClass;

    public CacheFragmentAdapter(FragmentManager fm, ArrayList argsList, Class t) {
        super(fm);
        this.argsList = argsList;
        recycledFragments = new LinkedList<WeakReference<T>>();
        this.fragmentClass = t;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LogUtils.logPrint("CacheFragmentAdapter", "destroyItem:" + position);
        WeakReference<Fragment> builder = new WeakReference<>((Fragment)object);
        recycledFragments.offer((WeakReference<T>) builder);
    }

    @Override
    public final int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and rebuild every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public final int getCount() {
        return argsList.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        // Reuse a destroyed fragment with the new arguments when one is available
        if (recycledFragments.size() > 1) {
            fragment = recycledFragments.poll().get();
            if(fragment != null) {
                Bundle arguments = fragment.getArguments();
                arguments.clear();
                arguments.putAll((Bundle) argsList.get(position));
                return fragment;
            }
        }
        // The Bundle is copied so the fragment does not share the instance held in argsList.
        Bundle bundle = new Bundle((Bundle) argsList.get(position));
        // newInstance needs a public no-argument constructor; if the call fails, the stack trace
        // is printed and null is returned.
        try {
            fragment = (T) fragmentClass.newInstance();
            fragment.setArguments(bundle);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }
}
