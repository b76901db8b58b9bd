/*
 * Builds message-list rows from "##PART##"-separated records for one tab, named at construction.
 * getView picks an optional logo, a background by category or by the "Saved" tab, and sets the
 * date and text. While ActivityMessages.deleteMode is set, each row shows a checkbox. Its state is
 * read from and written back to ActivityMessages.AllMsgsDel at the row's position, so the
 * selection survives rows being rebuilt.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterMessages extends ArrayAdapter<String>
{
	//Variablen und Klassenobjekte
	private final Context context;
	private final String[] values;
	private Handler tickHandler = new Handler();
	private LinearLayout animateLayout;
	/**
	 * Tab name; "Saved" overrides each message's category when the background is chosen.
	 */
	private String kind = "";

	//Konstruktor
	public ListArrayAdapterMessages(Context context, String[] values, String kindd)
	{
		super(context, R.layout.listview_achievements, values);
		this.context = context;
		this.values = values;
		kind = kindd;
	}

	//Listview bearbeiten(Hauptteil hier)
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//inflate declaration
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.listview_messages, parent, false);
		//get all elements from current listview row
		LinearLayout mainll = rowView.findViewById(R.id.linLayMain);
		TextView msg = rowView.findViewById(R.id.tVMessage);
		TextView date = rowView.findViewById(R.id.tVDate);
		ImageView logo = rowView.findViewById(R.id.iVMsgLogo);
		CheckBox checkBox = rowView.findViewById(R.id.checkBox);

		String background = "";
		Bitmap profileBitmap = null;

		// Fields: 1 sender picture key, 2 category, 3 logo choice, 4 text, 6 date, 7 logo switch;
		// only "1" sets a logo, otherwise the layout's own remains; eight fields are required.
		final String[] lineItem = values[position].split("##PART##");
		//set all elements from current listview row
		if (lineItem[7].equals("1"))
		{
			if (!lineItem[3].equals("no"))
			{
				// Logo choice "1" loads the sender's profile picture; "no" gives msg_read; any
				// other value is taken as a drawable name.
				if (lineItem[3].equals("1"))
				{
					logo.setImageResource(R.drawable.new_player);
					String pix = ActivityMain.getBase64Pic(lineItem[1], false, true);
					// Besides "0", a reply of "no" or of 20 characters or fewer keeps the
					// new_player placeholder.
					if (!pix.equals("0") && !pix.equals("no") && pix.length() > 20)
					{
						byte[] profilePicture = Base64.decode(pix, Base64.DEFAULT);
						profileBitmap = BitmapFactory.decodeByteArray(profilePicture, 0, profilePicture.length);
						logo.setImageBitmap(profileBitmap);
					}
				}
				else
				{
					// getIdentifier returns 0 for an unknown name, so unknown logos fall back to
					// msg_read instead of an empty image.
					if (context.getResources().getIdentifier(lineItem[3], "drawable", context.getPackageName()) != 0)
					{
						logo.setImageResource(context.getResources().getIdentifier(lineItem[3], "drawable", context.getPackageName()));
					}
					else
					{
						logo.setImageResource(R.drawable.msg_read);
					}
				}
			}
			else
			{
				logo.setImageResource(R.drawable.msg_read);
			}
		}

		// Categories other than the five listed use window_background_msg_else; the saved tab has its own.
		switch (kind.equals("Saved") ? kind : lineItem[2])
		{
			case "Art":
				background = "window_background_msg_art";
				break;
			case "Trade":
				background = "window_background_msg_trade";
				break;
			case "Plantage":
				background = "window_background_msg_plant";
				break;
			case "Attack":
				background = "window_background_msg_attack";
				break;
			case "Saved":
				background = "window_background_msg_save";
				break;
			default:
				background = "window_background_msg_else";
				break;
		}
		// e.g. category "Trade" gives window_background_msg_trade in any tab but "Saved", where
		// every row gets window_background_msg_save.
		mainll.setBackgroundResource(context.getResources().getIdentifier(background, "drawable", context.getPackageName()));
		date.setText(lineItem[6]);
		msg.setText(lineItem[4]);

		// AllMsgsDel must hold an entry for every record position, or get throws an index
		// exception.
		if(ActivityMessages.deleteMode)
		{
			checkBox.setVisibility(View.VISIBLE);
			// The checked state comes from the shared list, not the view, because each call
			// inflates a fresh row.
			if(ActivityMessages.AllMsgsDel.get(position))
			{
				checkBox.setChecked(true);
			}
			else
			{
				checkBox.setChecked(false);
			}
			// Click listeners fire only on user taps, so the setChecked calls above do not write
			// back; a tap stores the new state at this row's position.
			checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (((CheckBox) v).isChecked())
					{
						ActivityMessages.AllMsgsDel.set(position, true);
					}
					else
					{
						ActivityMessages.AllMsgsDel.set(position, false);
					}
				}
			});
		}

		return rowView;
	}


	//Nummer formatieren
	static String myformat(String lang)
	{
		DecimalFormat df = new DecimalFormat("#0");
		DecimalFormat df1 = new DecimalFormat("#0.0");
		DecimalFormat df2 = new DecimalFormat("#0.00");

		// Same tiers as in the achievements adapter: -5000 gives "-5.0k", 50000000 gives "50.0M";
		// non-integer text throws NumberFormatException.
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
