/*
 * Shows an on-screen KeyboardView and writes its keys into whichever EditText holds focus in the
 * activity. The key layout comes from the "FLAG_KEYBOARD_XML" argument, or a default number
 * layout. bindEditText attaches focus, long-click and touch listeners that drive showKeyboard and
 * hideKeyboard. The view starts hidden and appears only through showKeyboard.
 */
package com.jalrovex.finance;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalrovex.financemaster.R;

public class FragmentNumKeyboard extends Fragment implements KeyboardView.OnKeyboardActionListener {

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.view_keyboard, container, false);
		KeyboardView view = (KeyboardView)rootView.findViewById(R.id.keyboard);
		int resId = R.xml.num_keyboard; // 默认软键盘id
		// A missing argument bundle or key both fall back to the default layout.
		if (getArguments() != null) {
			resId = getArguments().getInt("FLAG_KEYBOARD_XML", R.xml.num_keyboard);
		}
		Keyboard keyboard = new Keyboard(getActivity(), resId);
		view.setKeyboard(keyboard);
		view.setEnabled(true);
		view.setOnKeyboardActionListener(this);

		rootView.findViewById(R.id.hide).setOnClickListener(new HideKeyboardClickListener(this));

		hideKeyboard(); // 初始化隐藏

		return rootView;
	}

	public final void bindEditText(EditText editText) {
		// A null field throws at once instead of failing later in a listener.
		if (editText==null) throw new IllegalArgumentException("null EditText");
		// 焦点变化监听
		editText.setOnFocusChangeListener(new KeyboardFocusListener(this));
		// 长按监听
		editText.setOnLongClickListener(new KeyboardLongClickListener(this));
		// 触摸监听
		editText.setOnTouchListener(new KeyboardTouchListener(this, editText));
		int inType = editText.getInputType();
		// OR-ing keeps the field's current input type bits and only adds the no-suggestions flag.
		editText.setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	/**
	 * Hides the system soft input for the field's window so both keyboards are not shown. A null
	 * field only shows this keyboard.
	 */
	public final void showKeyboard(View field) {
		// rootView is set in onCreateView, so show, hide and isKeyboardShowing must not run before
		// it.
		rootView.setVisibility(View.VISIBLE);
		if (field!=null){
			InputMethodManager imm = (InputMethodManager) field.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
		}
	}

	public final void hideKeyboard() {
		rootView.setVisibility(View.GONE);
	}

	public final boolean isKeyboardShowing() {
		return rootView.getVisibility()==View.VISIBLE;
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Keys go to the current focus, not only to bound fields; focus that is not an EditText is
		// ignored.
		View focus = getActivity().getCurrentFocus();
		if(focus!=null && (focus instanceof EditText)){
			Editable editable = ((EditText)focus).getText();
			int start = ((EditText)focus).getSelectionStart();
			switch(primaryCode){
				case Keyboard.KEYCODE_DELETE : // 回退
					// Deletes the character before the cursor: "123" with the cursor at 2 becomes
					// "13"; at position 0 nothing changes.
					if (editable!=null && editable.length()>0){
						if (start>0){
							editable.delete(start-1, start);
						}
					}
					break;
				case Keyboard.KEYCODE_DONE : // 完成
					// Done is consumed without action; hiding is left to the listeners and the
					// hide button.
					break;
				default :
					// Any other code is inserted at the cursor as one character, so code 49
					// inserts "1".
					editable.insert(start, Character.toString((char)primaryCode));// 插入到当前光标位置
			}
		}
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

}
