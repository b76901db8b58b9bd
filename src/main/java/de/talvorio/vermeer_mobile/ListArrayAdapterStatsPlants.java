/*
 * Builds one list row per plantation record in a statistics list. Each record is a "%%"-separated
 * string: field 1 is the city name and field 2 picks the flag drawable. Fields 3 to 6 fill the
 * workers, fields, last-value (with a "d" suffix) and wages texts. Field 7 is a storage
 * percentage, shown as text and mapped to one of the fixed storage images. The static myformat
 * shortens an integer string to k or M form, and whether thousands get the k form depends on a
 * size argument.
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

import java.text.DecimalFormat;

public class ListArrayAdapterStatsPlants extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] values;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, so the
	 * adapter has to be built on a thread with a looper, such as the UI thread.
	 */
	private Handler tickHandler = new Handler();
	
	private int goodsCount;
	
	public ListArrayAdapterStatsPlants(Context context, String[] values) {
		super(context, R.layout.listview_stats_plants, values);
		this.context = context;
		this.values = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView;
		String[] tmpInformations;
		
		// String.split drops trailing empty strings, so a record needs at least eight fields with
		// non-empty text at the end, or the index reads below fail.
		tmpInformations = values[position].split("%%");
		goodsCount = 0;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and convertView is not reused.
		rowView = inflater.inflate(R.layout.listview_stats_plants, parent, false);

		ImageView cityImg = (ImageView) rowView.findViewById(R.id.iVCityImg);

	    TextView tV;
	    tV = (TextView) rowView.findViewById(R.id.tVCity);
	    tV.setText(tmpInformations[1]);
	    
	    String thisuri = "flag_" + tmpInformations[2];
	    // getIdentifier returns 0 when no drawable is named "flag_" plus field 2.
	    int imageResource = context.getResources().getIdentifier(thisuri, "drawable", context.getPackageName());
	    cityImg.setImageResource(imageResource);
	    
	    LinearLayout linLay;
	    linLay = (LinearLayout) rowView.findViewById(R.id.LinLayCityBack);
	    
	    tV = (TextView) rowView.findViewById(R.id.tVFieldsValue);
	    tV.setText(tmpInformations[4]);
	    
	    tV = (TextView) rowView.findViewById(R.id.tVWorkersValue);
	    
	    tV.setText(tmpInformations[3]);
	    
	    tV = (TextView) rowView.findViewById(R.id.tVLastValue);
	    tV.setText(tmpInformations[5] + "d");
	    
	    tV = (TextView) rowView.findViewById(R.id.tVWagesValue);
	    tV.setText(tmpInformations[6]);
		
		ImageView storage = (ImageView) rowView.findViewById(R.id.iVStorage);
		
	    // Field 7 is parsed again at each step, throwing NumberFormatException on non-integer
	    // text, and matched to the highest threshold it reaches. Above 99 uses storage100, then
	    // come 91, 84, 77, 70, 63, 54, 47, 40, 24, 17, 10, 3 and 1. For example, 65 picks
	    // storage63 and 39 picks storage24.
	    if(Integer.valueOf(tmpInformations[7]) > 99) {
    		storage.setImageResource(R.drawable.storage100);
    	}
    	else {
    		if(Integer.valueOf(tmpInformations[7]) >= 91) {
        		storage.setImageResource(R.drawable.storage91);
    		}
    		else {
	    		if(Integer.valueOf(tmpInformations[7]) >= 84) {
	        		storage.setImageResource(R.drawable.storage84);
	    		}
	    		else {
		    		if(Integer.valueOf(tmpInformations[7]) >= 77) {
		        		storage.setImageResource(R.drawable.storage77);
		    		}
		    		else {
		    			if(Integer.valueOf(tmpInformations[7]) >= 70) {
			        		storage.setImageResource(R.drawable.storage70);
		    			}
		    			else {
			    			if(Integer.valueOf(tmpInformations[7]) >= 63) {
				        		storage.setImageResource(R.drawable.storage63);
			    			}
			    			else {
				    			if(Integer.valueOf(tmpInformations[7]) >= 54) {
					        		storage.setImageResource(R.drawable.storage54);
				    			}
				    			else {
					    			if(Integer.valueOf(tmpInformations[7]) >= 47) {
						        		storage.setImageResource(R.drawable.storage47);
					    			}
					    			else {
						    			if(Integer.valueOf(tmpInformations[7]) >= 40) {
							        		storage.setImageResource(R.drawable.storage40);
						    			}
						    			else {
							    			if(Integer.valueOf(tmpInformations[7]) >= 24) {
								        		storage.setImageResource(R.drawable.storage24);
							    			}
							    			else {
								    			if(Integer.valueOf(tmpInformations[7]) >= 17) {
									        		storage.setImageResource(R.drawable.storage17);
								    			}
								    			else {
									    			if(Integer.valueOf(tmpInformations[7]) >= 10) {
										        		storage.setImageResource(R.drawable.storage10);
									    			}
									    			else {
										    			if(Integer.valueOf(tmpInformations[7]) >= 3) {
											        		storage.setImageResource(R.drawable.storage3);
										    			}
										    			else {
											    			// Values of 0 or below match no threshold and leave
											    			// the image the layout defines.
											    			if(Integer.valueOf(tmpInformations[7]) >= 1) {
												        		storage.setImageResource(R.drawable.storage1);
											    			}
										    			}
									    			}
								    			}
							    			}
						    			}
					    			}
				    			}
			    			}
		    			}
		    		}
    			}
    		}
    	}
	    
	    tV = (TextView) rowView.findViewById(R.id.tVVStorageValue);
	    // The raw field is shown with a percent sign, not the threshold that chose the image.
	    tV.setText(tmpInformations[7] + "%");
	    
	    return rowView;
	}
	
	/**
	 * Parses value as an int and shortens it by band, with half-even rounding and the default
	 * locale's separator. Thousands get the one-decimal k form only when string_size is above 3;
	 * otherwise values from 1000 to 100000 are printed in full. Example: 4500 with string_size 4
	 * gives "4.5k", and with string_size 3 gives "4500".
	 */
	static String myformat(String value, int string_size) {
        
		DecimalFormat df4 = new DecimalFormat("#0.0");
		DecimalFormat df5 = new DecimalFormat("#0.00");
		DecimalFormat df2 = new DecimalFormat("#0");
		String valueStr = "0";
		double valueDbl = 0;
		
		valueDbl = Integer.parseInt(value);
		
		// The million bands ignore string_size: 150000000 gives "150M", 25000000 gives "25.0M" and
		// 250000 gives "0.25M". The bounds are strict, so exactly 100000 is not in an M band.
		if (valueDbl > (100 * 1000 * 1000)) {
			valueStr = df2.format((valueDbl / (1000*1000))) + "M"; // Millionen
		}
		else if (valueDbl > (10 * 1000 * 1000)) {
			valueStr = df4.format((valueDbl / (1000*1000))) + "M"; // Millionen
		}
		else if (valueDbl > (0.1 * 1000 * 1000)) {
			valueStr = df5.format((valueDbl / (1000*1000))) + "M"; // Millionen
			}
		else if (valueDbl > 999 && string_size > 3) {
			valueStr = df4.format((valueDbl / (double)1000)) + "k";	// Tausender
			}
		else if (valueDbl > 0) {
			valueStr = String.valueOf(df2.format((valueDbl )) );
		}
		else if (valueDbl < -(100 * 1000 * 1000)) {
			valueStr = df2.format((valueDbl / (1000*1000))) + "M"; // Millionen
		}
		else if (valueDbl < -(10 * 1000 * 1000)) {
			valueStr = df4.format((valueDbl / (1000*1000))) + "M"; // Millionen
		}
		else if (valueDbl < -(0.1 * 1000 * 1000)) {
			valueStr = df4.format((valueDbl / (1000*1000))) + "M"; // Millionen
		}
		else if (valueDbl < -9999) {
			valueStr = df4.format((valueDbl / (double)1000)) + "k";	// Tausender
			}
			else if (valueDbl < -999) {
			valueStr = df4.format((valueDbl / (double)1000)) + "k";	// Tausender
			}
		else if (valueDbl < 0) {
			valueStr = df2.format((valueDbl )) ;
			}
		else {
			valueStr = "0";
		}
		
		return valueStr;
	}
}
