/*
 * Builds one list row per ship voyage in a statistics list. Each record is a "%%"-separated
 * string: fields 1 to 3 give the departure city's name, flag suffix and type, and fields 4 to 6
 * give the same for the destination. Fields 7 and 8 add a second line under each city name. Fields
 * 9 to 17 are cargo amounts for cocoa, coffee, cotton, rice, spice, tobacco, tea, wine and wood.
 * getView shows a cargo line only for amounts other than "0" and prints each amount through
 * myformat, which shortens an integer string to a k or M figure.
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

public class ListArrayAdapterStatsShips extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] values;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, so
	 * construction needs a thread with a looper.
	 */
	private Handler tickHandler = new Handler();
	
	private LinearLayout animateLayout;
	
	public ListArrayAdapterStatsShips(Context context, String[] values) {
		
		super(context, R.layout.listview_stats_ships, values);
		
		this.context = context;
		this.values = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView;
		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated for every position and convertView is ignored. Cargo lines
	    // therefore start in the layout's state, and only those with cargo are made visible.
	    rowView = inflater.inflate(R.layout.listview_stats_ships, parent, false);
	    ImageView arrow = (ImageView) rowView.findViewById(R.id.iVArrow);
	    arrow.setImageResource(R.drawable.arrow);	    

	    TextView tV;
	    
	    ImageView iV_fromCityImg = (ImageView) rowView.findViewById(R.id.iVFromCityImg);
	    ImageView iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVToCityImg);
	    TextView tV_fromCity = (TextView) rowView.findViewById(R.id.tVFromCity);
	    TextView tV_toCity = (TextView) rowView.findViewById(R.id.tVToCity);
	    LinearLayout linLay_fromCit = (LinearLayout) rowView.findViewById(R.id.linLayFromCityImg);
	    LinearLayout linLay_toCit = (LinearLayout) rowView.findViewById(R.id.linLayToCityImg);
	    
	    String[] tmpInformations;
	    // Every record must reach field 17 with non-empty text at the end, because split drops
	    // trailing empty strings and the cargo checks index up to 17.
	    tmpInformations = values[position].split("%%");
	    
	    String thisuri = "flag_" + tmpInformations[2];
	    // getIdentifier returns 0 when no drawable has the "flag_" name built from field 2; field
	    // 5 is looked up the same way.
	    int imageResource = context.getResources().getIdentifier(thisuri, "drawable", context.getPackageName());
	    iV_fromCityImg.setImageResource(imageResource);
	    
	    thisuri = "flag_" + tmpInformations[5];
	    imageResource = context.getResources().getIdentifier(thisuri, "drawable", context.getPackageName());
	    iV_toCityImg.setImageResource(imageResource);
	    
	    // Each city name is stacked above its second-line field with a newline.
	    tV_fromCity.setText(tmpInformations[1] + "\n" + tmpInformations[7]);
	    tV_toCity.setText(tmpInformations[4] + "\n" + tmpInformations[8]);

	    // Only the departure type "Trade" and the destination type "Plantage" change a background;
	    // other types keep the layout's.
	    if (tmpInformations[3].equals("Trade")){
	    	linLay_fromCit.setBackgroundResource(R.drawable.window_background_shares1);
	    }

	    if (tmpInformations[6].equals("Plantage")){
	    	linLay_toCit.setBackgroundResource(R.drawable.window_background_shares4);
	    }	    
	    
	    // The test compares text, so only the exact string "0" hides a good; "00" would still show
	    // a line and then format as "0".
	    if (!tmpInformations[9].equals("0")){	// Kakao
	    	rowView.findViewById(R.id.linLayCocoa).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodCocoa);
		    tV.setText(context.getString(R.string.cocoa));
		    
		    // The destination flag variable is reused to hold the cargo icon; the flag was already
		    // set, so this reassignment does not change it.
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVCocoa);
		    iV_toCityImg.setImageResource(R.drawable.icon_cocoa);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVCocoaSum);
		    // myformat throws NumberFormatException when the amount is not an integer, which makes
		    // this whole row fail rather than just the line.
		    tV.setText(myformat(tmpInformations[9]));
	    }
	    
	    if (!tmpInformations[10].equals("0")){	// Kaffee
	    	rowView.findViewById(R.id.linLayCoffee).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodCoffee);
		    tV.setText(context.getString(R.string.coffee));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVCoffee);
		    iV_toCityImg.setImageResource(R.drawable.icon_coffee);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVCoffeeSum);
		    tV.setText(myformat(tmpInformations[10]));
	    }
	    
	    if (!tmpInformations[11].equals("0")){	// Baumwolle
	    	rowView.findViewById(R.id.linLayCotton).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodCotton);
		    tV.setText(context.getString(R.string.cotton));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVCotton);
		    iV_toCityImg.setImageResource(R.drawable.icon_cotton);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVCottonSum);
		    tV.setText(myformat(tmpInformations[11]));
	    }
	    
	    if (!tmpInformations[12].equals("0")){	// Reis
	    	rowView.findViewById(R.id.linLayRice).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodRice);
		    tV.setText(context.getString(R.string.rice));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVRice);
		    iV_toCityImg.setImageResource(R.drawable.icon_rice);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVRiceSum);
		    tV.setText(myformat(tmpInformations[12]));
	    }
	    
	    if (!tmpInformations[13].equals("0")){	// Gewürze
	    	rowView.findViewById(R.id.linLaySpice).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodSpice);
		    tV.setText(context.getString(R.string.spice));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVSpice);
		    iV_toCityImg.setImageResource(R.drawable.icon_spice);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVSpiceSum);
		    tV.setText(myformat(tmpInformations[13]));
	    }
	    
	    if (!tmpInformations[14].equals("0")){	// Tabak
	    	rowView.findViewById(R.id.linLayTobacco).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodTobacco);
		    tV.setText(context.getString(R.string.tobacco));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVTobacco);
		    iV_toCityImg.setImageResource(R.drawable.icon_tobacco);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVTobaccoSum);
		    tV.setText(myformat(tmpInformations[14]));
	    }
	    
	    if (!tmpInformations[15].equals("0")){	// Tee
	    	rowView.findViewById(R.id.linLayTea).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodTea);
		    tV.setText(context.getString(R.string.tea));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVTea);
		    iV_toCityImg.setImageResource(R.drawable.icon_tea);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVTeaSum);
		    tV.setText(myformat(tmpInformations[15]));
	    }
	    
	    if (!tmpInformations[16].equals("0")){	// Wein
	    	rowView.findViewById(R.id.linLayWine).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodWine);
		    tV.setText(context.getString(R.string.wine));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVWine);
		    iV_toCityImg.setImageResource(R.drawable.icon_wine);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVWineSum);
		    tV.setText(myformat(tmpInformations[16]));
	    }
	    
	    if (!tmpInformations[17].equals("0")){	// Holz
	    	rowView.findViewById(R.id.linLayWood).setVisibility(View.VISIBLE);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVGoodWood);
		    tV.setText(context.getString(R.string.wood));
		    
		    iV_toCityImg = (ImageView) rowView.findViewById(R.id.iVWood);
		    iV_toCityImg.setImageResource(R.drawable.icon_tree);
		    
		    tV = (TextView) rowView.findViewById(R.id.tVWoodSum);
		    tV.setText(myformat(tmpInformations[17]));
	    }
	    
	    return rowView;
	}
	
	/**
	 * Parses value as an int and picks a band, with DecimalFormat rounding half-even and using the
	 * default locale's separator. Positive thousands get no decimals: 12345 gives "12k", and 2500
	 * gives "2k" because 2.5 rounds to the even 2.
	 */
	static String myformat(String value) {
        
		DecimalFormat df4 = new DecimalFormat("#0.0");
		DecimalFormat df5 = new DecimalFormat("#0.00");
		DecimalFormat df2 = new DecimalFormat("#0");
		String valueStr = "0";
		double valueDbl = 0;
		
		valueDbl = Integer.parseInt(value);
		
		// The bounds are strict: 150000000 gives "150M", 100000000 falls to the next band as
		// "100.0M", 250000 gives "0.25M", and exactly 100000 gives "100k".
		if (valueDbl > (100 * 1000 * 1000)) {
			valueStr = df2.format((valueDbl / (1000*1000))) + "M"; // Millionen
		}
		else if (valueDbl > (10 * 1000 * 1000)) {
			valueStr = df4.format((valueDbl / (1000*1000))) + "M"; // Millionen
		}
		else if (valueDbl > (0.1 * 1000 * 1000)) {
			valueStr = df5.format((valueDbl / (1000*1000))) + "M"; // Millionen
			}
		else if (valueDbl > 999 ) {
			valueStr = df2.format((valueDbl / (double)1000)) + "k";	// Tausender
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
			valueStr = String.valueOf(df2.format((valueDbl )) );
			}
		else {
			valueStr = "0";
		}
		
		return valueStr;
	}
}
