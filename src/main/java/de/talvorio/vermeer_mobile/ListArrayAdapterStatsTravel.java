/*
 * Builds one list row per travel entry in a statistics list. Each record is a "%%"-separated
 * string: field 1 is the city name and field 2 selects the flag drawable. Field 3 is the city
 * type, which picks the row's backgrounds, and field 4 is the arrival text.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListArrayAdapterStatsTravel extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] values;
	
	/**
	 * The no-argument Handler binds to the creating thread's looper, so the adapter must be built
	 * on a thread that has one.
	 */
	private Handler tickHandler = new Handler();
	
	private LinearLayout animateLayout;
	
	public ListArrayAdapterStatsTravel(Context context, String[] values) {
		
		super(context, R.layout.listview_stats_travel, values);
		
		this.context = context;
		this.values = values;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String[] tmpInformations = values[position].split("%%");
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated per call, so backgrounds set for one city type never carry over
		// to another row.
		View rowView = inflater.inflate(R.layout.listview_stats_travel, parent, false);
		
		ImageView iV_cityImg = (ImageView) rowView.findViewById(R.id.iVCityImg);
		String thisuri = "flag_" + tmpInformations[2];
		// Returns 0 when no drawable is named "flag_" plus field 2.
		int imageResource = context.getResources().getIdentifier(thisuri, "drawable", context.getPackageName());
		
		TextView tV_cityName = (TextView) rowView.findViewById(R.id.tVCity);
		tV_cityName.setText(tmpInformations[1]);
		
		iV_cityImg.setImageResource(imageResource);
		
		TextView tV_arrival = (TextView) rowView.findViewById(R.id.tVArrival);
		tV_arrival.setText(tmpInformations[4]);
		
		LinearLayout linLay_back = (LinearLayout) rowView.findViewById(R.id.linLayBack);
		LinearLayout linLay_arrVal = (LinearLayout) rowView.findViewById(R.id.LinLayArrivalBack);
		LinearLayout linLay_city = (LinearLayout) rowView.findViewById(R.id.LinLayCityBack);
		// Only "Trade" and "Art" restyle the three layouts; any other type keeps the layout's
		// backgrounds. Both checks run, but a value can match only one.
		if (tmpInformations[3].equals("Trade")) { // Handel
			linLay_city.setBackgroundResource(R.drawable.window_background_shares1);
			linLay_arrVal.setBackgroundResource(R.drawable.window_background_shares1);

			linLay_back.setBackgroundResource(R.drawable.window_background_brown_ship_goods);
		}
		if (tmpInformations[3].equals("Art")) { // Kunst
			linLay_city
					.setBackgroundResource(R.drawable.window_background_msg_num_art);
			linLay_arrVal
					.setBackgroundResource(R.drawable.window_background_msg_num_art);
	
			linLay_back.setBackgroundResource(R.drawable.window_background_gallery_back7_violet);
	}

		return rowView;
	}
}
