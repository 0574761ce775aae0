/*
 * Base for dialogs that ask for one line of text: it inflates the dialog_edittext layout with a
 * title bar, an EditText, an optional description and OK/Cancel buttons. Subclasses call the
 * protected setters after the super constructor to fill the views, read input with
 * getEditTextText, and implement onClickPositiveButton. Cancel always dismisses; OK only forwards,
 * so the subclass decides whether the dialog closes.
 */
package demo.galmoori.wallpapereditor.dialog_edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.dialog.BaseDialog;

/*
 * 
 * Basic Dialog with EditText
 * 
 */
public abstract class BaseDialogIncludeEditText extends BaseDialog implements
		View.OnClickListener {

	// Default basic Dialog!
	TextView forEditTextDialog_upperBar_TextView,
			forEditTextDialog_ok_TextView, forEditTextDialog_cancel_TextView;

	EditText forEditTextDialog_EditText;

	public BaseDialogIncludeEditText(Context context) {
		super(context, android.R.style.Theme_Dialog);
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_edittext);

		forEditTextDialog_upperBar_TextView = (TextView) findViewById(R.id.forEditTextDialog_upperBar_TextView);

		forEditTextDialog_ok_TextView = (TextView) findViewById(R.id.forEditTextDialog_ok_TextView);
		forEditTextDialog_ok_TextView.setOnClickListener(this);

		forEditTextDialog_cancel_TextView = (TextView) findViewById(R.id.forEditTextDialog_cancel_TextView);
		forEditTextDialog_cancel_TextView.setOnClickListener(this);

		forEditTextDialog_EditText = (EditText) findViewById(R.id.forEditTextDialog_EditText);

		// editTextWatcher is a field initializer, which runs before this constructor body, so it
		// is already set when attached here; all its callbacks are empty.
		forEditTextDialog_EditText.addTextChangedListener(editTextWatcher);
	}

	TextWatcher editTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	protected String getEditTextText() {
		// Converts the current Editable to a String, which is empty when nothing has been typed.
		return forEditTextDialog_EditText.getText().toString();
	}

	protected void setDialogTitle(String title) {
		forEditTextDialog_upperBar_TextView.setText(title);
	}

	protected void setEditTextHint(String hint) {
		forEditTextDialog_EditText.setHint(hint);
	}
	
	protected void setEditTextDescription(String hint) {
		// Forces the text_info view visible, then sets its text.
		findViewById(R.id.text_info).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.text_info)).setText(hint);
	}

	protected void setEditTextText(String text) {
		forEditTextDialog_EditText.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forEditTextDialog_cancel_TextView:
			dismiss();
			break;

		case R.id.forEditTextDialog_ok_TextView:
			onClickPositiveButton();
			break;
		}

	}

	abstract protected void onClickPositiveButton();
}
