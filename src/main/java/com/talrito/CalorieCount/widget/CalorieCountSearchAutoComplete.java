/*
 * Declares an AutoCompleteTextView that only forwards its three constructors, plus a nested
 * tokenizer for multi-autocomplete fields.
 */
package com.talrito.CalorieCount.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView;

public class CalorieCountSearchAutoComplete extends AutoCompleteTextView {

	public CalorieCountSearchAutoComplete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CalorieCountSearchAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalorieCountSearchAutoComplete(Context context) {
		super(context);
	}
	
	/**
	 * Treats the whole text as a single token: it starts at 0 and ends at the length whatever the
	 * cursor, and terminateToken adds nothing; null text gives -1 for both ends.
	 */
	public final static class Tokenizer implements MultiAutoCompleteTextView.Tokenizer {

		public int findTokenEnd(CharSequence text, int cursor) {
			return text == null ? -1 : text.length();
		}

		public int findTokenStart(CharSequence text, int cursor) {
			return text == null ? -1 : 0;
		}

		public CharSequence terminateToken(CharSequence text) {
			return text;
		}
		
	}

}
