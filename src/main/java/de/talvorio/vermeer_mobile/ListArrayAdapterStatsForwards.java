/*
 * Builds one row per "%%"-separated record. Field 1 is a city name and field 2 a flag suffix;
 * field 3 is a goods key used both as a string-resource name and as an icon suffix. Field 4 is
 * shown with a " t" suffix, field 7 goes unchanged into the date view, and fields 6 and 5 fill the
 * reward and penalty views through myformat, which shortens amounts with "k" or "M".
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

public class ListArrayAdapterStatsForwards extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private Handler tickHandler = new Handler();
    private LinearLayout animateLayout;

    public ListArrayAdapterStatsForwards(Context context, String[] values) {
        super(context, R.layout.listview_stats_ships, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated per call, so the icons and stamps below are set anew for every
        // position.
        View rowView = inflater.inflate(R.layout.listview_stats_forwards, parent, false);


        // Field 3 must name an existing string resource, since the good label is looked up by that
        // name; an unknown name yields identifier 0, and getString then throws
        // Resources.NotFoundException.
        String[] itemEntries = values[position].split("%%");

        ((TextView) rowView.findViewById(R.id.tVForwardQuant)).setText(itemEntries[4]+" t");
        ((TextView) rowView.findViewById(R.id.tVForwardGood)).setText(context.getString(context.getResources().getIdentifier(itemEntries[3], "string", context.getPackageName())));
        ImageView iVIcon = ((ImageView) rowView.findViewById(R.id.iVGoodIcon));
        // Wood's icon is named icon_tree, so it cannot follow the icon_<key> pattern used for the
        // other goods.
        if(itemEntries[3].equals("wood")){
            iVIcon.setImageResource(context.getResources().getIdentifier("icon_tree", "drawable", context.getPackageName()));
        }else{
            iVIcon.setImageResource(context.getResources().getIdentifier("icon_"+itemEntries[3], "drawable", context.getPackageName()));
        }

        ((TextView) rowView.findViewById(R.id.tVForwardDate)).setText(itemEntries[7]);

        ((ImageView) rowView.findViewById(R.id.iVCityIcon)).setImageResource(context.getResources().getIdentifier("flag_" + itemEntries[2], "drawable", context.getPackageName()));
        ((TextView) rowView.findViewById(R.id.tVCityName)).setText(itemEntries[1]);

        ((ImageView) rowView.findViewById(R.id.iVStampSuccess)).setImageResource(R.drawable.stamp_accepted_de);
        ((ImageView) rowView.findViewById(R.id.iVStampFail)).setImageResource(R.drawable.stamp_rejected_de);


        ((TextView) rowView.findViewById(R.id.tVForwardReward)).setText(myformat(itemEntries[6]));
        ((TextView) rowView.findViewById(R.id.tVForwardPenalty)).setText(myformat(itemEntries[5]));

        return rowView;
    }

    /**
     * In the thousands band, anything from 1000 up to 100000 is divided by 1000 and printed with
     * no decimals, rounding half-even: 1500 and 2500 both give "2k", and 100000 gives "100k".
     * Larger values keep the "0.25M" style, and negatives keep one decimal, so -1500 gives
     * "-1.5k". A non-integer string throws NumberFormatException.
     */
    static String myformat(String wert) {
        DecimalFormat myformat_ganze_Zahl = new DecimalFormat("#0");
        DecimalFormat myformat_ganze_Zahl_Komma = new DecimalFormat("#0.0");
        DecimalFormat myformat_ganze_Zahl_Komma_Komma = new DecimalFormat("#0.00");
        double ergebnis = 0;
        String Ausgabe;
        ergebnis = Integer.parseInt(wert);


        if (ergebnis > 100000000) {
            Ausgabe = myformat_ganze_Zahl.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 10000000) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 100000) {
            Ausgabe = myformat_ganze_Zahl_Komma_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 999) {
            Ausgabe = myformat_ganze_Zahl.format(ergebnis / 1000.) + "k";
        } else if (ergebnis > 0) {
            Ausgabe = String.valueOf(myformat_ganze_Zahl.format(ergebnis));
        } else if (ergebnis < -100000000) {
            Ausgabe = myformat_ganze_Zahl.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis < -10000000) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis < -100000) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis < -9999) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000.) + "k";
        } else if (ergebnis < -999) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000.) + "k";
        } else if (ergebnis < 0) {
            Ausgabe = String.valueOf(myformat_ganze_Zahl.format(ergebnis));
        } else {
            Ausgabe = "0";
        }

        return Ausgabe;
    }


}
