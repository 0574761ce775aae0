/*
 * Supplies a title bar, a message area and OK/Cancel buttons from the dialog_simple_basic layout
 * for subclasses to fill in. Subclasses call setDialogTitle and setDialogMessage after the super
 * constructor and implement onClickPositiveButton. Cancel always dismisses; OK only forwards to
 * the subclass, which must dismiss the dialog itself.
 */
package demo.galmoori.wallpapereditor.dialog_basic;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.dialog.BaseDialog;

/*
 * Base form of Dialog!
 * Can make complex shape of dialog anywhere
 */
public abstract class BaseDialogSimpleBasic extends BaseDialog implements
		View.OnClickListener {

	// Default basic Dialog!
	private TextView forSimpleBasicDialog_upperBar_TextView,
			forSimpleBasicDialog_ok_TextView,
			forSimpleBasicDialog_cancel_TextView;
	/**
	 * Protected so subclasses can set content other than plain text, such as rendered HTML,
	 * directly.
	 */
	protected TextView forSimpleBasicDialog_Info;

	public BaseDialogSimpleBasic(Context context) {
		super(context, 0);

		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_simple_basic);

		// These lookups must follow setContentView, or findViewById finds nothing and the listener
		// calls below fail.
		forSimpleBasicDialog_upperBar_TextView = (TextView) findViewById(R.id.forSimpleBasicDialog_upperBar_TextView);
		forSimpleBasicDialog_Info = (TextView) findViewById(R.id.forSimpleBasicDialog_Info);
		forSimpleBasicDialog_ok_TextView = (TextView) findViewById(R.id.forSimpleBasicDialog_ok_TextView);
		forSimpleBasicDialog_ok_TextView.setOnClickListener(this);

		forSimpleBasicDialog_cancel_TextView = (TextView) findViewById(R.id.forSimpleBasicDialog_cancel_TextView);
		forSimpleBasicDialog_cancel_TextView.setOnClickListener(this);
	}

	protected void setDialogTitle(String title) {
		forSimpleBasicDialog_upperBar_TextView.setText(title);
	}

	protected void setDialogMessage(String message) {
		forSimpleBasicDialog_Info.setText(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forSimpleBasicDialog_cancel_TextView:
			dismiss();
			break;

		case R.id.forSimpleBasicDialog_ok_TextView:
			onClickPositiveButton();
			break;
		}

	}

	public abstract void onClickPositiveButton();
}
