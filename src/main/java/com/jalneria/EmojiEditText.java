package com.jalneria;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Message input; emoji are typed into it as ":name:" shortcodes.
 */
public class EmojiEditText extends EditText {

	/**
	 * All three constructors only pass through, so it inflates and behaves exactly like a plain
	 * EditText.
	 */
	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
