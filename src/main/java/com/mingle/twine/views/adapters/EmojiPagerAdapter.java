/*
 * Builds a three-page emoji keyboard in which each page is a new seven-column GridView backed by
 * an EmojiGridAdapter for that page index. Tapping a cell maps it back to the same emoji name the
 * grid shows and appends that emoji's shortcode to the shared EmojiEditText. Through
 * IndicatorPageSource it also gives the page indicator the page count and the same icon for every
 * page.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalneria.EmojiEditText;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.widgets.viewpagerindicator.IndicatorPageSource;
import com.mingle.twine.utils.EmojiUtils;

public class EmojiPagerAdapter extends PagerAdapter implements IndicatorPageSource {


    private Context context;
    EmojiEditText editText;

    public EmojiPagerAdapter(Context context, EmojiEditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // Three pages of 28 cells cover the first 84 emoji names.
        return 3;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pairs with instantiateItem, which returns the GridView itself as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed on notifyDataSetChanged, so pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        GridView gridView = new GridView(context);
        // -1 is MATCH_PARENT for both width and height.
        gridView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(7);
        gridView.setAdapter(new EmojiGridAdapter(context, page));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same offset as EmojiGridAdapter: page 2, cell 5 gives index 2 * 28 + 5 = 61.
                String name = EmojiUtils.emojiNames.get(page * 28 + i);
                // Replaces the whole text with the old text plus the shortcode at the end,
                // whatever the cursor position.
                editText.setText(editText.getText().toString() + EmojiUtils.shortcodesByEmoji.get(name));
                // Moves the cursor to the end so that further typing follows the inserted emoji.
                editText.setSelection(editText.getText().toString().length());
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemIcon(int index) {
        return R.drawable.tw_icon_emoji_pager_indicator;
    }
}
