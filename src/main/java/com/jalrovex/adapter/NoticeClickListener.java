package com.jalrovex.adapter;

import android.content.Intent;
import android.view.View;

import com.jalrovex.data.NoticeData;
import com.jalrovex.finance.WebActivity;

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
        Intent intent = new Intent(adapter.context, WebActivity.class);
        intent.putExtra("WEBPAGE_URL", notice.getUrl());
        intent.putExtra("WEBPAGE_TITLE", notice.getTitle());
        adapter.context.startActivity(intent);
    }
}
