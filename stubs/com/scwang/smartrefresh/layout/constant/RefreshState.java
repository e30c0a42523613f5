package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.constant.RefreshState (the states the app reads). */
public enum RefreshState {
    /**
     * Only three states in this stub; the library's enum also has the pulling, releasing and
     * finishing states, which this stub never enters.
     */
    None, Refreshing, Loading
}
