/*
 * Shows each Contact in a list row as its name, inflating listitemfav only when no recycled view
 * is supplied and reusing that row's ViewHolder otherwise.
 */
package iris.amit.irisbooking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import iris.amit.irisbooking.adapter.Contact;

import java.util.List;

public class CustomListViewAdapterfav extends ArrayAdapter<Contact>{
	Context context;
	
	public CustomListViewAdapterfav(Context context, int resourceId,
			List<Contact> items) {
		super(context, resourceId, items);
		this.context = context;
	}
	private class ViewHolder {
		TextView txtDesc;
		
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Contact rowItem = getItem(position);
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The ViewHolder kept in the tag avoids a findViewById on recycled rows; the text is set
		// again for every position because reused rows still show their old name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitemfav, null);
			holder = new ViewHolder();
			
			holder.txtDesc = (TextView) convertView.findViewById(R.id.textlist);
					
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
                 		holder.txtDesc.setText(rowItem.getName());	
	return convertView;
	}
}
