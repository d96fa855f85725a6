/*
 * Binds open-booking rows to a list. getView passes four texts, so the status view is left alone,
 * while the history adapter reuses bindRow with five texts.
 */
package iris.amit.irisbooking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import iris.amit.irisbooking.R;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem>{
	int resourceId;

	public CustomListViewAdapter(Context context, int resourceId,
			List<RowItem> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		RowItem rowItem = getItem(position);
		return bindRow(getContext(), resourceId, convertView, rowItem.getTitle(), rowItem.getDesc(),
				rowItem.getDrop(), rowItem.getTime());
	}

	// Fills a booking row: ID, pickup, drop, date and time, then the status where the row has one.
	static View bindRow(Context context, int resourceId, View convertView, String... texts) {
		// A recycled row is reused as it is, which is why every text is set again below and not
		// only when the row is inflated.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(resourceId, null);
		}
		// The texts map to these views by position; passing more than five would index past the
		// end of the array.
		int[] ids = {R.id.textbookingid, R.id.textpickup, R.id.textdrop, R.id.textdatetime, R.id.textstatus};
		for (int i = 0; i < texts.length; i++) {
			((TextView) convertView.findViewById(ids[i])).setText(texts[i]);
		}
		return convertView;
	}
}
