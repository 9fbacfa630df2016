/*
 * Feed row that shows two fixed texts from string resources, parsed as HTML. The bound item is
 * ignored, so every bind shows the same content. The context is taken from the row view once, in
 * the constructor.
 */
package com.mingle.twine.views.holders;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import feed.adapter.base.holders.FeedItemHolder;

import com.mingle.OlympicsSocialClub.R;

public class ExpandHolder extends FeedItemHolder {
    TextView expandText;
    TextView seeMoreText;
    private Context context;


    public ExpandHolder(View itemView) {
        super(itemView);
        expandText = (TextView) itemView.findViewById(R.id.tv_expand);
        seeMoreText = (TextView) itemView.findViewById(R.id.tv_see_more);
        this.context = itemView.getContext();
    }

    @Override
    public void bind(Object o) {
        expandText.setText(Html.fromHtml(context.getString(R.string.tw_meet_expand_distance)));
        seeMoreText.setText(Html.fromHtml(context.getString(R.string.tw_meet_see_more)));
    }
}
