package com.jalrovex.finance;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A touch on a bound field focuses it and puts the cursor at the end without opening the system
 * soft input, then shows the number pad.
 */
final class KeyboardTouchListener implements View.OnTouchListener {

	final FragmentNumKeyboard fragment;
	final EditText editText;

	KeyboardTouchListener(FragmentNumKeyboard fragment, EditText editText) {
		this.fragment = fragment;
		this.editText = editText;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The field's own input type is saved and put back right after the field handles the
		// touch.
		int inType = editText.getInputType();
		// With no input type the field takes the touch without asking for the system keyboard.
		editText.setInputType(InputType.TYPE_NULL);
		editText.onTouchEvent(event);
		editText.setInputType(inType);
		// Wherever the touch landed, the cursor ends after the last character.
		editText.setSelection(editText.getText().length());
		if (event.getAction() == MotionEvent.ACTION_UP) {
			fragment.showKeyboard(editText);
		}
		return true;
	}
}
