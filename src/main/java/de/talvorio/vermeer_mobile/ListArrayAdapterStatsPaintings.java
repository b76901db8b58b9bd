/*
 * Builds one list row per painting record for a statistics list. Each record is a single string
 * with fields separated by "%%", and getView splits it and maps the fields to views. Field 1 picks
 * the painting image and its name from the paintingsNames array, and field 2 is the price text.
 * Field 3 is the expertise state, which together with field 8 chooses the stamp and the result
 * text. Fields 10 and 14 control the sale and gallery marks, and the static myformat shortens an
 * integer string to a k or M figure.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterStatsPaintings extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	/**
	 * Language code compared with "de" to pick German or English stamps; it must be non-null
	 * whenever a record's field 3 is "yes".
	 */
	private String language;
	
	// Für Text aus string.xml
	private String[] paintingNames;
	
	/**
	 * The painting names are loaded once here, so each getView call only indexes the array.
	 */
	public ListArrayAdapterStatsPaintings(Context context, String[] values, String lang) {
		
		super(context, R.layout.listview_stats_ships, values);
		
		this.context = context;
		this.values = values;
		this.language = lang;
		// Für Text aus string.xml
		paintingNames = context.getResources().getStringArray(R.array.paintingsNames);
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	View rowView;
    	String[] tmpInformations;
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused, so no text, image
		// or visibility from another row carries over.
		rowView = inflater.inflate(R.layout.listview_stats_paintings, parent, false);
		
		// Informationen aus der Zeile rausholen
		tmpInformations = values[position].split("%%");
		
		ImageView iV;
		iV = (ImageView) rowView.findViewById(R.id.iVPainting);
	    // Field 1 is the painting number, and "paint_" plus it names the drawable, looked up at
	    // run time; getIdentifier returns 0 when no drawable has that name.
	    String thisuri = "paint_" + tmpInformations[1];
	    int imageResource = context.getResources().getIdentifier(thisuri, "drawable", context.getPackageName());
	    iV.setImageResource(imageResource);
	    
	    iV = (ImageView) rowView.findViewById(R.id.iVSilver);
	    iV.setImageResource(R.drawable.coins_silver_brown_back);
	    
	    iV = (ImageView) rowView.findViewById(R.id.iVExpertise);
	    // The original flag is checked before the fake flag, so a record with a finished expertise
	    // and field 8 "yes" gets the original stamp.
	    if(tmpInformations[3].equals("yes") && tmpInformations[8].equals("yes")) {	// Original
	    	if(!language.equals("de")) {
	    		iV.setImageResource(R.drawable.stamp_original_en);
	    	}
			else {
				iV.setImageResource(R.drawable.stamp_original_de);
			}
	    	iV.setVisibility(View.VISIBLE);
	    }
	    else if(tmpInformations[3].equals("yes")) {	// Fake
	    	if(!language.equals("de")) { 
	    		iV.setImageResource(R.drawable.stamp_fake_en);
	    	}
			else {
				iV.setImageResource(R.drawable.stamp_fake_de);
			}
	    	iV.setVisibility(View.VISIBLE);
	    }
	    else {
	    	// Any field 3 value other than "yes" hides the stamp, so the image set here is not
	    	// seen.
	    	iV.setImageResource(R.drawable.stamp_fake_de);
	    	iV.setVisibility(View.INVISIBLE);
	    }
	    
	    iV = (ImageView) rowView.findViewById(R.id.iVGallery);
	    iV.setImageResource(R.drawable.gallery_lonely);
	    // Field 14 equal to "0" hides the gallery icon; any other value turns on the sale text
	    // with the in-gallery label instead.
	    if(tmpInformations[14].equals("0")) {
	    	iV.setVisibility(View.INVISIBLE);
	    }
	    else {
	    	TextView tV = (TextView) rowView.findViewById(R.id.tVSale);
	    	tV.setText(context.getResources().getString(R.string.inGallery));
	    	tV.setVisibility(View.VISIBLE);
	    }
	    
	    TextView textField;
    	textField = (TextView) rowView.findViewById(R.id.tVPrice);
	    textField.setText(tmpInformations[2]);
	    
	    // Stays 0 when field 1 is not an integer, so the first entry of paintingNames is shown;
	    // the exception is only logged in debug mode.
	    int paintingID = 0;
	    try {
	    	paintingID = Integer.parseInt(tmpInformations[1]);
	    	
	    }
	    catch(NumberFormatException ex) {
	    	if(ActivityMain.DebugMode) {
	    		Log.v("ERROR", "Exception: " + ex.getMessage());
	    	}
    	}
	    
		textField = (TextView) rowView.findViewById(R.id.tVPainterAndTitle);
    	// Joins the painting name, the employedFrom label and field 4 with single spaces.
    	textField.setText(paintingNames[paintingID] + " " + context.getResources().getString(R.string.employedFrom) + " " + tmpInformations[4]);
    	
    	textField = (TextView) rowView.findViewById(R.id.tVDate);
    	textField.setText(context.getResources().getString(R.string.statsPaintingsDate) + " " + tmpInformations[6]);
    	
    	textField = (TextView) rowView.findViewById(R.id.tVExpertiseResult);
    	
    	// Field 3 selects the result line: "no" gives statsPaintingsNot, "yes" gives original or
    	// fake by field 8, and "inProgress" fills the expertise-date string with field 12. Any
    	// other value keeps the layout's text.
    	if(tmpInformations[3].equals("no")) {
    		textField.setText(context.getResources().getString(R.string.statsPaintingsNot));
    	}
    	if(tmpInformations[3].equals("yes")){
    		if(tmpInformations[8].equals("yes")) {
    			textField.setText(context.getResources().getString(R.string.statsPaintingsOriginal));
    		}
    		else {
				textField.setText(context.getResources().getString(R.string.statsPaintingsFake));
			}
    	}
    	if(tmpInformations[3].equals("inProgress")) {
    		textField.setText(context.getResources().getString(R.string.statsPaintingsExpDate, tmpInformations[12]));
    	}
    	
    	textField = (TextView) rowView.findViewById(R.id.tVSale);
    	// Field 10 only switches the sale text on; its wording is the in-gallery label when field
    	// 14 was not "0", otherwise whatever the layout holds.
    	if(tmpInformations[10].equals("yes")) {
    		textField.setVisibility(View.VISIBLE);
    	}
	    return rowView;
	}
    
	/**
	 * Parses value as an int, throwing NumberFormatException on other text, and shortens it by
	 * size band. DecimalFormat rounds half-even and uses the default locale's decimal separator.
	 * Examples: 150000000 gives "150M", 25000000 gives "25.0M", 250000 gives "0.25M", 4700 gives
	 * "5k" and 42 gives "42".
	 */
	static String myformat(String value) {

		DecimalFormat df4 = new DecimalFormat("#0.0");
		DecimalFormat df5 = new DecimalFormat("#0.00");
		DecimalFormat df2 = new DecimalFormat("#0");
		String result = "";
		double valueDbl = 0;

		valueDbl = Integer.parseInt(value);

		// The bounds are strict, so 100000000 falls to the next band as "100.0M", and exactly
		// 100000 drops past every M band to give "100k".
		if (valueDbl > (100 * 1000 * 1000)) {
			result = df2.format((double) (valueDbl / (1000 * 1000))) + "M"; // Millionen
		} else if (valueDbl > (10 * 1000 * 1000)) {
			result = df4.format((double) (valueDbl / (1000 * 1000))) + "M"; // Millionen
		} else if (valueDbl > (0.1 * 1000 * 1000)) {
			result = df5.format((double) (valueDbl / (1000 * 1000))) + "M"; // Millionen
		} else if (valueDbl > 999) {
			result = df2.format((double) (valueDbl / 1000)) + "k"; // Tausender
		} else if (valueDbl > 0) {
			result = String.valueOf(df2.format((double) (valueDbl)));
		} else if (valueDbl < -(100 * 1000 * 1000)) {
			result = df2.format((double) (valueDbl / (1000 * 1000))) + "M"; // Millionen
		} else if (valueDbl < -(10 * 1000 * 1000)) {
			result = df4.format((double) (valueDbl / (1000 * 1000))) + "M"; // Millionen
		} else if (valueDbl < -(0.1 * 1000 * 1000)) {
			result = df4.format((double) (valueDbl / (1000 * 1000))) + "M"; // Millionen
		} else if (valueDbl < -9999) {
			result = df4.format((double) (valueDbl / 1000)) + "k"; // Tausender
		} else if (valueDbl < -999) {
			result = df4.format((double) (valueDbl / 1000)) + "k"; // Tausender
		} else if (valueDbl < 0) {
			result = String.valueOf(df2.format((double) (valueDbl)));
		} else {
			result = "0";
		}

		return result;
	}
}
