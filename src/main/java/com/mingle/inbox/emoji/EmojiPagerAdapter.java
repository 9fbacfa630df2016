/*
 * Builds three emoji pages, each a seven-column GridView backed by an EmojiGridAdapter for that
 * page. Tapping a cell takes the emoji name at the same global index the grid used and maps it
 * through EmojiRegistry.emojiAliases. The result is appended to the end of the EmojiEditText, and
 * the cursor moves after it. The page indicator gets the same icon for every page.
 */
package com.mingle.inbox.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalneria.EmojiEditText;
import com.mingle.global.widgets.viewpagerindicator.IndicatorPageSource;
import com.mingle.inbox.InboxDrawables;
import com.mingle.inbox.utils.EmojiRegistry;

public class EmojiPagerAdapter extends PagerAdapter implements IndicatorPageSource {

    private Context context;
    EmojiEditText editText;

    public EmojiPagerAdapter(Context context, EmojiEditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Three pages of 28 cells need 84 names in EmojiRegistry.emojiNames.
        return 3;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page get rebuilt when notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pageIndex) {
        final GridView gridView = new GridView(context);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(7);
        gridView.setAdapter(new EmojiGridAdapter(context, pageIndex));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Same index as the grid's: page 2, position 5 gives 2 * 28 + 5 = 61.
                String emojiUnicode = EmojiRegistry.emojiNames.get(pageIndex * 28 + position);
                // Appends at the end whatever the cursor position, replacing the whole text
                // through setText.
                editText.setText(editText.getText().toString() + EmojiRegistry.emojiAliases.get(emojiUnicode));
                editText.setSelection(editText.getText().toString().length());
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public int getItemIcon(int index) {
        return InboxDrawables.inbox_emoji_icon_pager_indicator;
    }
}
