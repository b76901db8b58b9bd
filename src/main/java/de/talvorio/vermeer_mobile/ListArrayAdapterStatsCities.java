/*
 * Builds one row per city from a "%%"-separated record. Field 1 is the city name, field 2 selects
 * a flag drawable, and fields 3 to 11 hold nine goods amounts in the fixed order cocoa, coffee,
 * cotton, rice, spice, tobacco, tea, wine, wood. Field 12 switches the row's backgrounds when it
 * equals "Trade". getView first counts how many of the nine amounts are not "0", then reveals one
 * line for each such good. It formats each amount with myformat, which abbreviates thousands only
 * when that count is above three.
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

public class ListArrayAdapterStatsCities extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private Handler tickHandler = new Handler();
    /**
     * Count of goods shown in the row being built; it is written and read within one getView call
     * and reset at the start of each.
     */
    private int goodsCount;

    public ListArrayAdapterStatsCities(Context context, String[] values) {
        super(context, R.layout.listview_stats_cities, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Indices up to 12 are read, so a record with fewer than 13 fields throws
        // ArrayIndexOutOfBoundsException.
        String[] itemEntries = values[position].split("%%");
        // The reset is needed because the field persists between calls; without it the count would
        // keep growing across rows, and later rows would all switch to the "k" form.
        goodsCount=0;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_stats_cities, parent, false);

        ((ImageView) rowView.findViewById(R.id.iVCityImg)).setImageResource(context.getResources().getIdentifier("flag_" + itemEntries[2], "drawable", context.getPackageName()));
        ((TextView) rowView.findViewById(R.id.tVCity)).setText(itemEntries[1]);

        final LinearLayout LinLayBack = (LinearLayout) rowView.findViewById(R.id.linLayAchievementBackground);
        final LinearLayout LinLayCityBack = (LinearLayout) rowView.findViewById(R.id.LinLayCityBack);

        // Any other value of field 12 leaves the layout's default backgrounds.
        if(itemEntries[12].equals("Trade")){
            LinLayCityBack.setBackgroundResource(R.drawable.window_background_shares1);
            LinLayBack.setBackgroundResource(R.drawable.window_background_brown_ship_goods);
        }

        // The count must be complete before any amount is formatted, since every myformat call
        // below receives it. Amounts are compared to the exact string "0", so "00" counts as a
        // good.
        if (!itemEntries[3].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[4].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[5].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[6].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[7].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[8].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[9].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[10].equals("0")) {
            goodsCount++;
        }
        if (!itemEntries[11].equals("0")) {
            goodsCount++;
        }

        if (!itemEntries[3].equals("0")) {
            // Each good's line is hidden in the layout and shown only for an amount other than
            // "0"; its label and icon are set here in code.
            rowView.findViewById(R.id.linLayCocoa).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodCocoa)).setText(context.getString(R.string.cocoa));
            ((ImageView) rowView.findViewById(R.id.iVCocoa)).setImageResource(R.drawable.icon_cocoa);
            ((TextView) rowView.findViewById(R.id.tVCocoaSum)).setText(myformat(itemEntries[3], goodsCount));
        }


        if (!itemEntries[4].equals("0")) {
            rowView.findViewById(R.id.linLayCoffee).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodCoffee)).setText(context.getString(R.string.coffee));
            ((ImageView) rowView.findViewById(R.id.iVCoffee)).setImageResource(R.drawable.icon_coffee);
            ((TextView) rowView.findViewById(R.id.tVCoffeeSum)).setText(myformat(itemEntries[4], goodsCount));
        }

        if (!itemEntries[5].equals("0")) {
            rowView.findViewById(R.id.linLayCotton).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodCotton)).setText(context.getString(R.string.cotton));
            ((ImageView) rowView.findViewById(R.id.iVCotton)).setImageResource(R.drawable.icon_cotton);
            ((TextView) rowView.findViewById(R.id.tVCottonSum)).setText(myformat(itemEntries[5], goodsCount));
        }

        if (!itemEntries[6].equals("0")) {
            rowView.findViewById(R.id.linLayRice).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodRice)).setText(context.getString(R.string.rice));
            ((ImageView) rowView.findViewById(R.id.iVRice)).setImageResource(R.drawable.icon_rice);
            ((TextView) rowView.findViewById(R.id.tVRiceSum)).setText(myformat(itemEntries[6], goodsCount));
        }

        if (!itemEntries[7].equals("0")) {
            rowView.findViewById(R.id.linLaySpice).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodSpice)).setText(context.getString(R.string.spice));
            ((ImageView) rowView.findViewById(R.id.iVSpice)).setImageResource(R.drawable.icon_spice);
            ((TextView) rowView.findViewById(R.id.tVSpiceSum)).setText(myformat(itemEntries[7], goodsCount));
        }

        if (!itemEntries[8].equals("0")) {
            rowView.findViewById(R.id.linLayTobacco).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodTobacco)).setText(context.getString(R.string.tobacco));
            ((ImageView) rowView.findViewById(R.id.iVTobacco)).setImageResource(R.drawable.icon_tobacco);
            ((TextView) rowView.findViewById(R.id.tVTobaccoSum)).setText(myformat(itemEntries[8], goodsCount));
        }

        if (!itemEntries[9].equals("0")) {
            rowView.findViewById(R.id.linLayTea).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodTea)).setText(context.getString(R.string.tea));
            ((ImageView) rowView.findViewById(R.id.iVTea)).setImageResource(R.drawable.icon_tea);
            ((TextView) rowView.findViewById(R.id.tVTeaSum)).setText(myformat(itemEntries[9], goodsCount));
        }

        if (!itemEntries[10].equals("0")) {
            rowView.findViewById(R.id.linLayWine).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodWine)).setText(context.getString(R.string.wine));
            ((ImageView) rowView.findViewById(R.id.iVWine)).setImageResource(R.drawable.icon_wine);
            ((TextView) rowView.findViewById(R.id.tVWineSum)).setText(myformat(itemEntries[10], goodsCount));
        }

        if (!itemEntries[11].equals("0")) {
            rowView.findViewById(R.id.linLayWood).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tVGoodWood)).setText(context.getString(R.string.wood));
            ((ImageView) rowView.findViewById(R.id.iVWood)).setImageResource(R.drawable.icon_tree);
            ((TextView) rowView.findViewById(R.id.tVWoodSum)).setText(myformat(itemEntries[11], goodsCount));
        }

        return rowView;
    }

    /**
     * Uses the same bands as the other list formatters, except that values from 1000 up to 100000
     * get "k" with one decimal only when goodCount exceeds 3, and otherwise print whole. For
     * example, 2500 with four goods gives "2.5k" and with three goods "2500"; 250000 gives "0.25M"
     * at any count.
     */
    static String myformat(String wert, int goodCount) {
        DecimalFormat myformat_ganze_Zahl = new DecimalFormat("#0");
        DecimalFormat myformat_ganze_Zahl_Komma = new DecimalFormat("#0.0");
        DecimalFormat myformat_ganze_Zahl_Komma_Komma = new DecimalFormat("#0.00");
        double ergebnis = 0;
        String Ausgabe;
        // A non-integer string throws NumberFormatException; amounts equal to "0" never reach here
        // from getView, because their lines are skipped.
        ergebnis = Integer.parseInt(wert);


        // Strict comparisons mean exactly 100000 with more than three goods falls into the k band
        // and prints "100.0k".
        if (ergebnis > 100000000) {
            Ausgabe = myformat_ganze_Zahl.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 10000000) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 100000) {
            Ausgabe = myformat_ganze_Zahl_Komma_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 999 && goodCount > 3) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000.) + "k";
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
            Ausgabe = myformat_ganze_Zahl.format(ergebnis);
        } else {
            Ausgabe = "0";
        }

        return Ausgabe;
    }

}
