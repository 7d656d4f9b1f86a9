/*
 * Plain holder that pairs a tab tag with its fragment class and arguments.
 */
package org.norlavan.cepdigitallib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Maintains extrinsic state information for each tab.
 */
class TabInfo {
    String tag;
    Class fragmentClass;
    /**
     * The constructor does not set this field, so it stays null until a fragment instance is
     * assigned.
     */
    Fragment fragment;
    Bundle arguments;

    TabInfo(String tag, Class fragmentClass,
            Bundle arguments) {
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
}
