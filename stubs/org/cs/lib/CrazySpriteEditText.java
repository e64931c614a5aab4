package org.cs.lib;

import android.content.Context;
import android.widget.EditText;

/*
 * Stand-in for the game engine's text input box (org.cs.lib).
 */
public class CrazySpriteEditText extends EditText {
	public CrazySpriteEditText(Context context) {
		super(context);
	}
}
