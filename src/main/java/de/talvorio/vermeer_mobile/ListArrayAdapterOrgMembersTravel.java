/*
 * Builds one row per travel destination from a string of single '%'-separated fields, showing the
 * city name from field 1 and the flag drawable named "flag_" plus field 2; field 0 is not read.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListArrayAdapterOrgMembersTravel extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	
	public ListArrayAdapterOrgMembersTravel(Context context, String[] values) {
		super(context, R.layout.listview_stats_ships, values);
		this.context = context;
		this.values = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// The record needs a non-empty field 2, since split drops trailing empty fields.
		String[] CitySplit = values[position].split("%");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_org_member_travel, parent, false);
	
		//TextView FromCityName
		TextView tVFromCityName  = (TextView) rowView.findViewById(R.id.tVCityName);
		tVFromCityName.setText(CitySplit[1]);
		
		//ImageView FromCity
		ImageView iVFromCityImg = (ImageView) rowView.findViewById(R.id.iVCityTravelImg);
		// e.g. field 2 "xx" resolves the drawable flag_xx; getIdentifier returns 0 when no
		// drawable of that name exists.
		int resId = context.getResources().getIdentifier("flag_" + CitySplit[2], "drawable", context.getPackageName());
		iVFromCityImg.setImageResource(resId);
		
		return rowView;
	}
}
