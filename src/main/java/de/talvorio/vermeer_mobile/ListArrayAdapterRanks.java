/*
 * Builds each row of a ranking list from a "%%"-separated record string, choosing labels, colours
 * and extra widgets by the mode string given at construction. getView splits the record for its
 * position and fills name and rank. It then either colours the background for ranks 1 to 3, or, in
 * "winner" mode, lays out an entry with a painting image and a background chosen by divisibility
 * of field 1. A chain of mode checks writes the value text, mostly through myformat, which
 * shortens integers with "k" and "M" suffixes. Last, field 4 selects a profile picture that
 * replaces the placeholder when a usable Base64 image comes back.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterRanks extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    /**
     * Compared with equals in getView; a mode matching none of the checked strings leaves the
     * value view as the layout defines it.
     */
    private final String mode;
    private Bitmap profileBitmap;
    private DownloadTask PicTask;

    public ListArrayAdapterRanks(Context context, String[] values, String mode) {
        super(context, R.layout.listview_achievements, values);
        this.context = context;
        this.values = values;
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;


        // A fresh row is inflated on each call, so visibility and backgrounds set below never
        // carry over from one position to another.
        rowView = inflater.inflate(R.layout.listview_ranks, parent, false);

        final TextView linLayUserName = (TextView) rowView.findViewById(R.id.tVUserName);
        final TextView linLayUserValue = (TextView) rowView.findViewById(R.id.tVPlayerValue);
        final TextView linLayUserRank = (TextView) rowView.findViewById(R.id.tVUserRank);
        final LinearLayout LinLayBack = (LinearLayout) rowView.findViewById(R.id.linLayAchievementBackground);

        // Fields are read from index 1 upward and field 0 is never read; some modes read up to
        // index 8, so a record with too few fields throws ArrayIndexOutOfBoundsException.
        String[] itemEntries = values[position].split("%%");
        linLayUserName.setText(itemEntries[2]);
        // Outside winner mode only the exact ranks "1", "2" and "3" get a special background; any
        // other rank keeps the layout's background.
        if(!mode.equals("winner")) {
            if (itemEntries[1].equals("1")) {
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_brown);
            }

            if (itemEntries[1].equals("2")) {
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_grey);
            }

            if (itemEntries[1].equals("3")) {
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_red);
            }
            linLayUserRank.setText(itemEntries[1] + ".");
            linLayUserName.setText(itemEntries[2]);
        } else{
            // Brown here is only a starting value, because the divisibility chain below ends in an
            // else and so always overwrites it.
            LinLayBack.setBackgroundResource(R.drawable.achievement_back_brown);
            rowView.findViewById(R.id.tVRound).setVisibility(View.VISIBLE);
            linLayUserRank.setText(itemEntries[1]);
            linLayUserName.setText(itemEntries[2] + " (" + itemEntries[5] + ")");
            // Field 3 is shown only when longer than two characters; shorter text, such as an
            // empty string or "0", hides the value view entirely.
            if (itemEntries[3].length()>2){
                linLayUserValue.setText(itemEntries[3]);
            } else {
                linLayUserValue.setVisibility(View.GONE);
            }
            ImageView LinLayImg = (ImageView) rowView.findViewById(R.id.iVWinningSeries);
            // Field 6 is appended to "paint_" to look up a drawable by name; getIdentifier returns
            // 0 when no such drawable exists.
            LinLayImg.setImageResource(context.getResources().getIdentifier("paint_" + itemEntries[6], "drawable", context.getPackageName()));
            LinLayImg.setVisibility(View.VISIBLE);

            // The marker icon appears for any field 7 other than the exact strings "0" and "1".
            if (!itemEntries[7].equals("0") && !itemEntries[7].equals("1"))
                ((ImageView) rowView.findViewById(R.id.iVLastWords)).setVisibility(View.VISIBLE);

            // Divisors are tested from 5 down to 2, so a number divisible by several takes the
            // first match: 10 and 20 go violet, 8 brown, 9 grey, 14 red, 7 green. Field 1 must
            // parse as an int here.
            if(Integer.parseInt(itemEntries[1])%5==0){
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_violett);
            }else if(Integer.parseInt(itemEntries[1])%4==0){
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_brown);
            }else if(Integer.parseInt(itemEntries[1])%3==0){
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_grey);
            }else if(Integer.parseInt(itemEntries[1])%2==0){
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_red);
            }else{
                LinLayBack.setBackgroundResource(R.drawable.achievement_back_green);
            }

        }

        if(mode.equals("value")){
            linLayUserValue.setText(myformat(itemEntries[3]));
        }

        if(mode.equals("paintings")){
            // The singular label is used only for the exact string "1"; "0" or "01" take the
            // plural.
            if (itemEntries[3].equals("1")){
                linLayUserValue.setText(itemEntries[3] + " " + context.getString(R.string.statsBtnPic));
            } else {
                linLayUserValue.setText(itemEntries[3] + " " + context.getString(R.string.statsBtnPics));
            }
            // Each place row shows when its field is not "-"; if either field 5 or field 7 shows,
            // the rank column is hidden and the rank number moves into tVPlacePaintings.
            if (!itemEntries[5].equals("-")){
                ((LinearLayout) rowView.findViewById(R.id.linLayPlace)).setVisibility(View.VISIBLE);
            }
            if (!itemEntries[7].equals("-")){
                ((LinearLayout) rowView.findViewById(R.id.linLayPlace2)).setVisibility(View.VISIBLE);
            }
            if (!itemEntries[5].equals("-") || !itemEntries[7].equals("-")) {
                ((LinearLayout) rowView.findViewById(R.id.LinLayRank)).setVisibility(View.GONE);
                TextView tvPlacePaintings = (TextView) rowView.findViewById(R.id.tVPlacePaintings);
                tvPlacePaintings.setVisibility(View.VISIBLE);
                tvPlacePaintings.setText(itemEntries[1]);
            }
            ((TextView) rowView.findViewById(R.id.tvPlace)).setText(itemEntries[5]);
            ((ImageView) rowView.findViewById(R.id.iVPlace)).setImageResource(context.getResources().getIdentifier("flag_" + itemEntries[6], "drawable", context.getPackageName()));
            ((TextView) rowView.findViewById(R.id.tvGalName)).setText(itemEntries[7]);
            ((TextView) rowView.findViewById(R.id.tvGalPlace)).setText(itemEntries[8]);
        }
        if(mode.equals("org")){
            if (itemEntries[3].equals("1")){
                linLayUserValue.setText(itemEntries[3] + " " + context.getString(R.string.crewMember));
            } else {
                linLayUserValue.setText(itemEntries[3] + " " + context.getString(R.string.statsRankMembers));
            }
        }
        if(mode.equals("points")){
            if (itemEntries[3].equals("1")){
                linLayUserValue.setText(myformat(itemEntries[3]) +" "+ context.getString(R.string.statsBtnPoint));
            } else {
                linLayUserValue.setText(myformat(itemEntries[3]) +" "+ context.getString(R.string.statsBtnPoints));
            }

        }
        if(mode.equals("distance")){
            linLayUserValue.setText(myformat(itemEntries[3]) +" "+ "km");
        }
        if(mode.equals("fields")){
            if (itemEntries[3].equals("1")){
                linLayUserValue.setText(myformat(itemEntries[3]) +" "+ context.getString(R.string.statsBtnField));
            } else {
                linLayUserValue.setText(myformat(itemEntries[3]) +" "+ context.getString(R.string.statsBtnFields));
            }
        }
        if(mode.equals("worker")){
            linLayUserValue.setText(myformat(itemEntries[3]) +" "+ context.getString(R.string.workers));
        }
        if(mode.equals("mines")){
            if (itemEntries[3].equals("1")){
                linLayUserValue.setText(myformat(itemEntries[3]) +" "+ context.getString(R.string.statsBtnMine));
            } else {
                linLayUserValue.setText(myformat(itemEntries[3]) +" "+ context.getString(R.string.statsBtnMines));
            }
        }
        if(mode.equals("slot")){
            // Fields 3 and 5 are formatted separately, so "15000" and "250000" give "15k / 0.25M
            // Spins".
            linLayUserValue.setText(myformat(itemEntries[3]) +" / "+ myformat(itemEntries[5]) +" Spins");
        }

        ImageView iVProfilePix =  (ImageView) rowView.findViewById(R.id.iVProfilPix);
        // The placeholder is set first, so the row keeps it when field 4 is "0" or the returned
        // string is "0" or no longer than 20 characters.
        iVProfilePix.setImageResource(R.drawable.new_player);

        if (!itemEntries[4].equals("0")) {
            String base64Image = ActivityMain.getBase64Pic(itemEntries[4], false, true);
            if (!base64Image.equals("0") && base64Image.length()>20) {
                // Flag 0 is Base64.DEFAULT.
                byte[] decodedByte = Base64.decode(base64Image, 0);
                profileBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                iVProfilePix.setImageBitmap(profileBitmap);
            }
        }
        return rowView;
    }

    /**
     * Parses wert as an int, so a non-integer string throws NumberFormatException, then picks a
     * scale by magnitude, testing positive bands before negative ones. Examples: 150000000 gives
     * "150M", 25000000 "25.0M", 250000 "0.25M", 15000 "15k", 5000 "5000", -5000 "-5.0k", -500
     * "-500", 0 "0". DecimalFormat uses the default locale's decimal separator and rounds
     * half-even.
     */
    static String myformat(String wert) {
        DecimalFormat myformat_ganze_Zahl = new DecimalFormat("#0");
        DecimalFormat myformat_ganze_Zahl_Komma = new DecimalFormat("#0.0");
        DecimalFormat myformat_ganze_Zahl_Komma_Komma = new DecimalFormat("#0.00");
        double ergebnis = 0;
        String Ausgabe;
        ergebnis = Integer.parseInt(wert);


        // Bands use strict comparisons, so exactly 100000 falls into the k band as "100k" and
        // exactly 10000 prints as "10000".
        if (ergebnis > 100000000) {
            Ausgabe = myformat_ganze_Zahl.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 10000000) {
            Ausgabe = myformat_ganze_Zahl_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 100000) {
            Ausgabe = myformat_ganze_Zahl_Komma_Komma.format(ergebnis / 1000000.) + "M";
        } else if (ergebnis > 10000) {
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
