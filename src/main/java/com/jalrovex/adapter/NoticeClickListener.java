package com.jalrovex.adapter;

import android.view.View;

import com.jalrovex.data.NoticeData;
import com.jalrovex.util.AppUtils;

/**
 * A notice row opens its article in the web page screen.
 */
final class NoticeClickListener implements View.OnClickListener {
    final NoticeAdapter adapter;
    final NoticeData notice;

    NoticeClickListener(NoticeAdapter adapter, NoticeData notice) {
        this.adapter = adapter;
        this.notice = notice;
    }

    @Override
    public final void onClick(View v) {
        // The URL opens as given, with no host added. Message links do get a host.
        AppUtils.openWebPage(adapter.context, notice.getTitle(), notice.getUrl());
    }
}
