/*
 * Builds chat message rows from "##PART##"-separated records. getView shows the head, user name
 * and message text. Field 3 serves both as an index into a fixed colour table for the name and as
 * the suffix of the row's background drawable. An optional profile picture comes as Base64 from
 * ActivityMain.getBase64Pic. myformat shortens an integer string to a k or M form and does not
 * depend on getView.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterGalleryChatMsgs extends ArrayAdapter<String>
{
	//Variablen und Klassenobjekte
	private final Context context;
	private final String[] values;
	private Bitmap profileBitmap;

	//Konstruktor
	public ListArrayAdapterGalleryChatMsgs(Context context, String[] values)
	{
		super(context, R.layout.listview_gallery_chat_msg, values);
		this.context = context;
		this.values = values;
	}

	//Listview bearbeiten(Hauptteil hier)
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//inflate declaration
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_gallery_chat_msg, parent, false);
		// A level of 0 maps to index 13 (#ffffff), so index 0 is never used for the name.
		String[] colours = {"#000000", "#d29a0c", "#894a4b", "#879aff", "#24742a", "#7c2122", "#0e279e", "#450a94", "#086416", "#141414", "#444444", "#3a3256", "#896403", "#ffffff"};
		//get all elements from current listview row
		TextView msgTitle = rowView.findViewById(R.id.tVChatMsgHead);
		TextView font = rowView.findViewById(R.id.tVUsername);
		TextView msgTV = rowView.findViewById(R.id.tVChatMsgText);
		ImageView iV = rowView.findViewById(R.id.iVProfilPic);

		// Fields: 1 user name, 2 head, 3 colour and background number, 4 message text, 5 picture
		// key or "0"; six fields are required.
		String[] curLine = values[position].split("##PART##");
		//set all elements from current listview row
		int gotnr;
		msgTitle.setText(curLine[2]);
		font.setText(curLine[1]);
		msgTV.setText(curLine[4]);
		// Messages under 50 characters are enlarged to 16sp; longer ones keep the layout's size.
		if (curLine[4].length() < 50) msgTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		try
		{
			gotnr = Integer.parseInt(curLine[3]);
		}
		catch (NumberFormatException nfE)
		{
			if (ActivityMain.DebugMode)
			{
				Log.v("VermeerTag", "ERROR: Exception parseInt (ListArrayAdapterGalleryChatMsgs Gallery) " + nfE.getMessage());
			}
			// Unparseable field 3 falls back to 0, giving a white name, while the background
			// lookup below still uses the raw text.
			gotnr = 0;
		}
		// Valid levels are 0 to 13; e.g. "3" gives #879aff, while a value above 13 or below 0
		// throws ArrayIndexOutOfBoundsException.
		font.setTextColor(Color.parseColor(colours[(gotnr == 0) ? 13 : gotnr]));
		LinearLayout bl = rowView.findViewById(R.id.linLayBackground);
		// e.g. "3" selects window_back_chat3; a name with no drawable yields id 0, which clears
		// the background.
		bl.setBackgroundResource(context.getResources().getIdentifier("window_back_chat" + curLine[3], "drawable", this.context.getPackageName()));
		if (curLine[3].equals("0")) bl.setAlpha(0.7f);
		//set profile pic
		iV.setImageResource(R.drawable.new_player);
		if (!curLine[5].equals("0"))
		{
			String pix = ActivityMain.getBase64Pic(curLine[5], false, true);
			// A reply of "0" or of 20 characters or fewer keeps new_player.
			if (!pix.equals("0") && pix.length() > 20)
			{
				byte[] profilePicture = Base64.decode(pix, Base64.DEFAULT);
				profileBitmap = BitmapFactory.decodeByteArray(profilePicture, 0, profilePicture.length);
				iV.setImageBitmap(profileBitmap);
			}
		}

		return rowView;
	}

	//Nummer formatieren
	static String myformat(String lang)
	{
		DecimalFormat df = new DecimalFormat("#0");
		DecimalFormat df1 = new DecimalFormat("#0.0");
		DecimalFormat df2 = new DecimalFormat("#0.00");

		// Same tiers as in the achievements adapter: 12300 gives "12k", 250000 gives "0.25M", 0
		// gives "0"; non-integer text throws NumberFormatException.
		int intro = Integer.parseInt(lang);
		double intro2 = intro;
		String endres = "0";

		//positive numbers
		if (intro2 > 100000000)
		{
			endres = df.format(intro2 / 1000000) + "M";
		}
		else if (intro2 > 10000000)
		{
			endres = df1.format(intro2 / 1000000) + "M";
		}
		else if (intro2 > 100000)
		{
			endres = df2.format(intro2 / 1000000) + "M";
		}
		else if (intro2 > 999)
		{
			endres = String.valueOf(df.format(intro2 / 1000)) + "k";
		}
		else if (intro2 > 0)
		{
			endres = String.valueOf(df.format(intro2));
		}
		//numbers under zero
		else if (intro2 < -100000000)
		{
			endres = df.format(intro2 / 1000000) + "M";
		}
		else if (intro2 < -10000000)
		{
			endres = df1.format(intro2 / 1000000) + "M";
		}
		else if (intro2 < -100000)
		{
			endres = df1.format(intro2 / 1000000) + "M";
		}
		else if (intro2 < -9999)
		{
			endres = df1.format(intro2 / 1000) + "k";
		}
		else if (intro2 < -999)
		{
			endres = df1.format(intro2 / 1000) + "k";
		}
		else if (intro2 < 0)
		{
			endres = String.valueOf(df.format(intro2));
		}
		return endres;
	}

}
