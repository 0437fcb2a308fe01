/*
 * Drives a KeyboardView laid out from an XML keyboard resource. The constructor loads the layout
 * and attaches a single listener. registerEditText turns off the system keyboard for a field and
 * shows the pad when the field is tapped. Each key then edits whichever EditText has focus in the
 * host window at that moment: Done hides the pad, and swipes and text events are ignored.
 */
package geso.model;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/** An on-screen number pad (res/xml) that types into the focused field of a screen or dialog. */
public class CustomKeyboard {
	private final KeyboardView mKeyboardView;
	private final Window mWindow;

	private final OnKeyboardActionListener mListener = new OnKeyboardActionListener() {
		public void onKey(int primaryCode, int[] keyCodes) {
			// Focus is looked up on every key press, so one pad serves every registered field, and
			// keys are dropped while no EditText has focus.
			View focus = mWindow.getCurrentFocus();
			if (!(focus instanceof EditText))
				return;
			EditText edittext = (EditText) focus;
			Editable editable = edittext.getText();
			// A selection start of -1, meaning no cursor, becomes 0, so input goes at the front of
			// the text.
			int start = Math.max(edittext.getSelectionStart(), 0);
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Delete removes the one character before the cursor and ignores any selection; at
				// position 0 it does nothing.
				if (start > 0)
					editable.delete(start - 1, start);
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				hideCustomKeyboard();
			} else {
				// The key code is used directly as a character, so a key with code 49 inserts "1"
				// at the cursor without replacing any selection.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		public void onPress(int primaryCode) {
		}

		public void onRelease(int primaryCode) {
		}

		public void onText(CharSequence text) {
		}

		public void swipeLeft() {
		}

		public void swipeRight() {
		}

		public void swipeDown() {
		}

		public void swipeUp() {
		}
	};

	public CustomKeyboard(Activity host, int viewid, int layoutid) {
		this(host.getWindow(), (KeyboardView) host.findViewById(viewid), layoutid);
	}

	public CustomKeyboard(Dialog host, int viewid, int layoutid) {
		this(host.getWindow(), (KeyboardView) host.findViewById(viewid), layoutid);
	}

	private CustomKeyboard(Window window, KeyboardView view, int layoutid) {
		mWindow = window;
		mKeyboardView = view;
		mKeyboardView.setKeyboard(new Keyboard(view.getContext(), layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mListener);
	}

	public void showCustomKeyboard(View v) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	/** The field takes its input from this pad instead of the system keyboard. */
	public void registerEditText(EditText edittext) {
		edittext.setShowSoftInputOnFocus(false);
		// This replaces any click listener the field already had. The pad appears only on a click,
		// so a field that gains focus some other way leaves the pad hidden.
		edittext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
	}
}
