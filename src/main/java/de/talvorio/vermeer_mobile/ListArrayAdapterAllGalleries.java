/*
 * Fills each row of a gallery list from a "%%"-separated record holding a colour theme, a gallery
 * kind, counts, an entry price and an optional profile picture. getView splits the record for its
 * position and writes the fields into a freshly inflated row. The gallery kind picks both a
 * drawable and a heading string by built name. The picture arrives as Base64 text from
 * ActivityMain.getBase64Pic and is decoded into a bitmap, with new_player shown until that
 * succeeds.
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

public class ListArrayAdapterAllGalleries extends ArrayAdapter<String>
{
	//Variablen und Klassenobjekte
	private final Context context;
	private final String[] values;
	/**
	 * Holds the bitmap decoded for the most recently built row; each row with a picture replaces
	 * it.
	 */
	private Bitmap profileBitmap;

	//Konstruktor
	public ListArrayAdapterAllGalleries(Context context, String[] values)
	{
		super(context, R.layout.listview_achievements, values);
		this.context = context;
		this.values = values;
	}

	//Listview bearbeiten(Hauptteil hier)
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//inflate declaration
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_all_galleries, parent, false);
		//get all elements from current listview row
		LinearLayout galBackLin = rowView.findViewById(R.id.linLayGalleryBack);
		LinearLayout galBackgroundLin = rowView.findViewById(R.id.linLayGalleriesBackground);
		TextView galTitle = rowView.findViewById(R.id.tVGalleryName);
		TextView galHead = rowView.findViewById(R.id.tVSinceAndKind);
		TextView founder = rowView.findViewById(R.id.tVFounderName);
		TextView painting = rowView.findViewById(R.id.tVPaintings);
		TextView player = rowView.findViewById(R.id.tVPlayers);
		TextView entryPrice = rowView.findViewById(R.id.tVEntryPrice);
		ImageView profilePic = rowView.findViewById(R.id.iVProfilPix);
		ImageView silverLogo = rowView.findViewById(R.id.iVSilver);
		silverLogo.setImageResource(R.drawable.coins_silver_brown_back);

		// Fields: 1 name, 2 gallery kind, 3 founder, 4 picture key or "0", 5 the since value, 6 to
		// 9 counts, 10 entry price, 11 theme "1" to "7", where any other theme leaves the layout's
		// background; twelve fields are required.
		String[] lineItem = values[position].split("%%");
		//set all elements from current listview row
		if (lineItem[11].equals("1"))
		{
			galBackgroundLin.setBackgroundResource(R.drawable.window_background_crew_recruitx);
		}
		if (lineItem[11].equals("2"))
		{
			galBackgroundLin.setBackgroundResource(R.drawable.window_background_green_popup);
		}
		if (lineItem[11].equals("3"))
		{
			galBackgroundLin.setBackgroundResource(R.drawable.window_background_gallery_back3_blue);
		}
		if (lineItem[11].equals("4"))
		{
			galBackgroundLin.setBackgroundResource(R.drawable.window_background_gallery_back4_orange);
		}
		if (lineItem[11].equals("5"))
		{
			galBackgroundLin.setBackgroundResource(R.drawable.window_background_gallery_back5_brown);
		}
		if (lineItem[11].equals("6"))
		{
			galBackgroundLin.setBackgroundResource(R.drawable.window_background_gallery_back6_pink);
		}
		if (lineItem[11].equals("7"))
		{
			galBackgroundLin.setBackgroundResource(R.drawable.window_background_gallery_back7_violet);
		}

		galBackLin.setBackgroundResource(context.getResources().getIdentifier("gallery" + lineItem[2], "drawable", context.getPackageName()));
		galTitle.setText(lineItem[1]);
		// With no string named "gallery" + kind + "Head", getIdentifier returns 0 and getString
		// throws Resources.NotFoundException.
		galHead.setText(context.getString(context.getResources().getIdentifier("gallery" + lineItem[2] + "Head", "string", context.getPackageName())) + " - " + context.getString(R.string.since) + " " + lineItem[5]);
		founder.setText(lineItem[3]);
		// Shown as field 9 over field 7, e.g. "4 / 10"; the player line uses 8 over 6 the same
		// way.
		painting.setText(lineItem[9] + " / " + lineItem[7]);
		player.setText(lineItem[8] + " / " + lineItem[6]);
		entryPrice.setText(context.getString(R.string.galleryEntryPrice) + " " + lineItem[10]);
		profilePic.setImageResource(R.drawable.new_player);

		if (!lineItem[4].equals("0"))
		{
			String pix = ActivityMain.getBase64Pic(lineItem[4], false, true);
			// A reply of "0" or of 20 characters or fewer keeps the placeholder.
			if (!pix.equals("0") && pix.length() > 20)
			{
				byte[] profilePicture = Base64.decode(pix, Base64.DEFAULT);
				// decodeByteArray returns null for bytes that are not an image, which clears the
				// placeholder.
				profileBitmap = BitmapFactory.decodeByteArray(profilePicture, 0, profilePicture.length);
				profilePic.setImageBitmap(profileBitmap);
			}
		}

		return rowView;
	}
}
