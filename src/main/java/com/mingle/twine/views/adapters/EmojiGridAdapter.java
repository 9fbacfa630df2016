/*
 * Supplies one page of an emoji grid. Each of its 28 cells shows the drawable whose resource name
 * is the emoji name at that page's offset in EmojiUtils.emojiNames. Inflated cells are reused
 * through a holder stored in the view tag.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.utils.EmojiUtils;

public class EmojiGridAdapter extends BaseAdapter {
    Context context;
    private int page;

    LayoutInflater inflater;

    public EmojiGridAdapter(Context context, int page) {
        this.context = context;
        this.page = page;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed page size. It must match the 28 in EmojiPagerAdapter's click handler and the
        // offset below, so that a tap inserts the emoji shown.
        return 28;
    }

    @Override
    public Object getItem(int i) {
        return page;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        EmojiViewHolder holder;
        if (convertView == null) {
            holder = new EmojiViewHolder(this);
            convertView = inflater.inflate(R.layout.view_chat_input_bar_emoji_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.emoji_item);

            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        // Page offset: on page 1, cell 3 reads entry 1 * 28 + 3 = 31, so the list must hold at
        // least (page + 1) * 28 names.
        String emojiName = EmojiUtils.emojiNames.get(page * 28 + i);
        // Resolves the drawable by name at runtime, so each emoji name must match a drawable
        // resource in the app package.
        holder.icon.setImageResource(context.getResources().getIdentifier(emojiName, "drawable", context.getPackageName()));

        return convertView;
    }

}
