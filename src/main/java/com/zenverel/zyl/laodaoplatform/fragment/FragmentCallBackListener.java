/*
 * Declares two callbacks, each taking an integer page index.
 */
package com.zenverel.zyl.laodaoplatform.fragment;

public interface FragmentCallBackListener {
    void onSwitchPage(int index);

    void onRefreshFragment(int index);
}
