/*
 * Lists past bookings the same way as the open-bookings adapter but adds each booking's status as
 * a fifth text, so its row layout must contain the status view.
 */
package iris.amit.irisbooking.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class CustomListViewAdapterhistory extends ArrayAdapter<RowItemhist>{
	int resourceId;

	public CustomListViewAdapterhistory(Context context, int resourceId,
			List<RowItemhist> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		RowItemhist rowItem = getItem(position);
		return CustomListViewAdapter.bindRow(getContext(), resourceId, convertView, rowItem.getTitle(),
				rowItem.getDesc(), rowItem.getDrop(), rowItem.getTime(), rowItem.getstatus());
	}
}
