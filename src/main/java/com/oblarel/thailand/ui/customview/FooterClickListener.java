/*
 * Sends a footer click to DropDownListView.startLoadMore, which fires onLoadMore only when no load
 * is running.
 */
package com.oblarel.thailand.ui.customview;

import android.view.View;

final class FooterClickListener implements View.OnClickListener {
    final DropDownListView listView;

    FooterClickListener(DropDownListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.startLoadMore();
    }
}
