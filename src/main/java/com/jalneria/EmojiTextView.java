/*
 * Displays text in which emoji shortcodes become inline images sized to the line height. Text is
 * escaped, passed through EmojiShortcodes.replaceShortcodes, then parsed by Html.fromHtml, with
 * imageGetter turning each image source into a drawable.
 */
package com.jalneria;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
		this.context = context;
	}
	
	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	Context context;
	
	/**
	 * Treats each image source as a drawable resource name in the app package and sizes it to a
	 * square of one line height; any failure is swallowed and null is returned.
	 */
	public Html.ImageGetter imageGetter = new Html.ImageGetter() {
	    @Override 
	    public Drawable getDrawable(String source) {
	        Drawable d = null; 
	        try{
	        	int resID = getResources().getIdentifier(source, "drawable", context.getPackageName());
		        d = getResources().getDrawable(resID);
		        int lineHeight = getLineHeight();
		        d.setBounds(0, 0, lineHeight, lineHeight); 
	        }catch(Exception e){}
	        return d; 
	    } 
	};
	
	public void setEmojiText(String text){
		// Escaping '<' first means tags typed in the text are shown as text rather than parsed as
		// HTML.
		text = text.replaceAll("<", "&lt;");
		text = EmojiShortcodes.replaceShortcodes(text);
		setText(Html.fromHtml(text, imageGetter, null));
	}
}
