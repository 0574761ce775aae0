/*
 * Shows each string of a list it shares with its owner as one row holding a single text view. It
 * reads the list live, so the owner adds entries and notifies the adapter rather than passing a
 * new list.
 */
package demo.galmoori.wallpapereditor.dialog_listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import demo.galmoori.wallpapereditor.R;

import java.util.ArrayList;

class CustomDialogListViewAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	ArrayList<String> arrayListForCustomDialogListView;
	int layout;
	public CustomDialogListViewAdapter(Context context, int layout, ArrayList<String> arrayListForCustomDialogListView) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrayListForCustomDialogListView = arrayListForCustomDialogListView;
		this.layout = layout;
	}
	@Override
	public int getCount() {
		return arrayListForCustomDialogListView.size();
	}
	@Override
	public Object getItem(int position) {
		return arrayListForCustomDialogListView.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Uses the row position as the id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and inflates only when none is given.
		if(convertView==null){
			convertView = inflater.inflate(layout,null);
		}
		// The row layout must contain this TextView, or setText fails on null.
		TextView itemNameInListViewDialog = (TextView)convertView.findViewById(R.id.itemNameInListViewDialog);
		itemNameInListViewDialog.setText(arrayListForCustomDialogListView.get(position));
		return convertView;
	}
}
