package org.norlavan.cepdigitallib.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Supplies empty views as tab content for a {@link TabHost}.
 */
class EmptyTabContentFactory implements TabHost.TabContentFactory {
    private final Context context;

    public EmptyTabContentFactory(Context context) {
        this.context = context;
    }

    /**
     * Dummy empty fake view to be used by app TabHost
     */
    @Override
    public View createTabContent(final String tag) {
        // TabHost needs a content view for every tab; this zero-size view fills that slot without
        // taking space.
        final View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
