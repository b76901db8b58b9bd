/*
 * Builds rows for a list of travel destinations, splitting each entry on "#P#". An entry whose
 * first field is "Help" becomes a help row. Any other entry shows a destination button image, a
 * content description built from name and type, the distance in km and a price. showHelp and
 * Language are fixed at construction and read on every getView call.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterTravelTargets extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	/**
	 * Unboxed in getView for help rows, so it must not be null when the values contain a "Help"
	 * entry.
	 */
	private final Boolean showHelp;
	/**
	 * Read only for "northpole" entries, where "de" selects the German button image.
	 */
	private final String Language;

	public ListArrayAdapterTravelTargets(Context context,
			String[] values, Boolean showHelp, String Language) {
		super(context, R.layout.listview_travel_targets, values);
		this.context = context;
		this.values = values;
		this.showHelp = showHelp;
		this.Language = Language;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String thisuri;
		int imageResource;
		View rowView;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(R.layout.listview_travel_targets, parent, false);
		
		TextView distance = (TextView) rowView.findViewById(R.id.tVDistance);
		TextView price = (TextView) rowView.findViewById(R.id.tVPrice);
		
		ImageView background = (ImageView) rowView.findViewById(R.id.iVbackground);

		// Grouping pattern: 12345 becomes "12,345", with the grouping separator of the default
		// locale.
		DecimalFormat formatter = new DecimalFormat("#,###,###"); 
		
		String row[];
		
		row = values[position].split("#P#");
		
		// A help row hides the normal row layout; the background then shows the question_sml
		// drawable when showHelp is true, or is hidden as well.
		if (row[0].equals("Help")) {		
			LinearLayout button = (LinearLayout) rowView.findViewById(R.id.LinLayRow);
			button.setVisibility(View.GONE);
			
			if (showHelp) {
				int buttonWidth = button.getWidth();
				thisuri = "question_sml";
				imageResource = context.getResources().getIdentifier(thisuri, "drawable", context.getPackageName());
				background.setImageResource(imageResource);
			}
			else {
				background.setVisibility(View.GONE);
			}
		}
		else {
			if (row[1].equals("northpole") && Language.equals("de")) {
				thisuri = "button_" + row[1] + "_de";
			}
			else {
				// Field 1 names the button drawable, and getIdentifier returns 0 when none exists.
				thisuri = "button_" + row[1];
			}
			imageResource = context.getResources().getIdentifier(thisuri, "drawable", context.getPackageName());
			background.setImageResource(imageResource);
			// A localized type label is appended directly to field 0, with no separator, as the
			// content description. Types other than these four leave the description as the layout
			// sets it.
			if (row[2].equals("Trade")) {
				background.setContentDescription(row[0] + context.getResources().getString(R.string.trade));
			}
			if (row[2].equals("Mine")) {
				background.setContentDescription(row[0] + context.getResources().getString(R.string.mine));
			}
			if (row[2].equals("Art")) {
				background.setContentDescription(row[0] + context.getResources().getString(R.string.art));
			}
			if (row[2].equals("Plantage")) {
				background.setContentDescription(row[0] + context.getResources().getString(R.string.plantage));
			}
			distance.setText( formatter.format(Integer.parseInt(row[3])) + " km");	
			// Field 5 is the price, and if it is 0 field 7 is shown instead; for example, fields 5
			// and 7 of "0" and "1500" show "1,500". Non-integer text in fields 3 or 5, or in field
			// 7 when it is read, throws NumberFormatException.
			int priceInt = Integer.parseInt(row[5]);
			if (priceInt == 0) {
				priceInt = Integer.parseInt(row[7]);	
			}
			price.setText(formatter.format(priceInt));
		}
		
		return rowView;
	}

	static class ViewHolderItem {

	}

}
