package iris.amit.irisbooking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import iris.amit.irisbooking.R;

import java.util.List;

public class CustomListViewAdapterhistory extends ArrayAdapter<RowItemhist>{
	Context context;
	int resourceId;

	public CustomListViewAdapterhistory(Context context, int resourceId,
			List<RowItemhist> items) {
		super(context, resourceId, items);
		this.context = context;
		this.resourceId = resourceId;
	}
	private class ViewHolder {
		TextView txtTitle;
		TextView txtPick;
		TextView txtDrop;
		TextView txtTime;
		TextView txtStatus;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RowItemhist rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.textbookingid);
			holder.txtPick = (TextView) convertView.findViewById(R.id.textpickup);
			holder.txtDrop = (TextView) convertView.findViewById(R.id.textdrop);
			holder.txtTime = (TextView) convertView.findViewById(R.id.textdatetime);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.textstatus);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.txtTitle.setText(rowItem.getTitle());
		holder.txtPick.setText(rowItem.getDesc());
		holder.txtDrop.setText(rowItem.getSpeed());
		holder.txtTime.setText(rowItem.getTime());
		holder.txtStatus.setText(rowItem.getstatus());
		return convertView;
	}
}
