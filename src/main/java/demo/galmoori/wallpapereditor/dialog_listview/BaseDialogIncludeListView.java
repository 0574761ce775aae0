/*
 * Base for list-style dialogs. It builds a titleless window from a layout and wires a cancel label
 * and a list view to an adapter backed by a string list. Subclasses set the title, add entries
 * through the list getter and then notify the adapter. Picking an item or pressing cancel closes
 * the dialog.
 */
package demo.galmoori.wallpapereditor.dialog_listview;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.dialog.BaseDialog;

import java.util.ArrayList;

public abstract class BaseDialogIncludeListView extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener{
	public BaseDialogIncludeListView(Context context) {
		super(context,1);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_listview);

		forListViewDialog_upperBar_TextView 	= (TextView)findViewById(R.id.forListViewDialog_upperBar_TextView);
		forListViewDialog_cancel_TextView = (TextView)findViewById(R.id.forListViewDialog_cancel_TextView);
		forListViewDialog_cancel_TextView.setOnClickListener(this);
		forListViewDialog_ListView = (ListView)findViewById(R.id.forListViewDialog_ListView);
		
		// Field initializers run before this body, so this list replaces the one from the
		// declaration and is the one the adapter shares.
		arrayListForCustomDialogListView = new ArrayList<String>();
		mCustomDialogListViewAdapter = new CustomDialogListViewAdapter(
				context, R.layout.item_for_customdialoglistview,arrayListForCustomDialogListView);
		forListViewDialog_ListView.setAdapter(mCustomDialogListViewAdapter);
		forListViewDialog_ListView.setOnItemClickListener(this);

	}
	private ArrayList<String> arrayListForCustomDialogListView = new ArrayList<String>();
	private TextView forListViewDialog_upperBar_TextView;
	private TextView forListViewDialog_cancel_TextView;
	private ListView forListViewDialog_ListView;
	private CustomDialogListViewAdapter mCustomDialogListViewAdapter;

	protected void setDialogTitle(String title){
		forListViewDialog_upperBar_TextView.setText(title);
	}
	/**
	 * Returns the live list the adapter reads; rows change only after notifyDataSetChanged on
	 * getAdapter().
	 */
	protected ArrayList<String> getArrayListForCustomDialogListView(){
		return arrayListForCustomDialogListView;
	}
	protected BaseAdapter getAdapter(){
		return mCustomDialogListViewAdapter;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.forListViewDialog_cancel_TextView:
			dismiss();
			break;
		}
	}
	/**
	 * Closes on any item; subclasses act first and then call super to close.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismiss();
	}
	
}
