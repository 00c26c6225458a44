/*
 * Copies the header content's height into the list's headerHeight after the first global layout,
 * making it the pull threshold, then unregisters from the list's observer so later layouts leave
 * it unchanged.
 */
package com.oblarel.thailand.ui.customview;

import android.view.ViewTreeObserver;

final class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DropDownListView listView;

    HeaderLayoutListener(DropDownListView listView) {
        this.listView = listView;
    }

    @Override
    public void onGlobalLayout() {
        listView.headerHeight = listView.headerContentView.getHeight();
        listView.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
    }
}
