/*
 * Renders target rows from "#TD#"-separated records in a mode given at construction: "gallery" or
 * any other value. Field 0 goes to the rank text and field 1 to the name, and a field 0 of "0"
 * hides the picture and clears the name area's background. Gallery mode uses fixed gallery
 * drawables. Other modes load a Base64 profile picture named by field 2, falling back to
 * new_player.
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

public class ListArrayAdapterAttPlantTargets extends ArrayAdapter<String>
{
	//Variablen und Klassenobjekte
	private final Context context;
	private final String[] values;
	private final String mode;
	private Bitmap profileBitmap;

	//Konstruktor
	public ListArrayAdapterAttPlantTargets(Context context, String[] values, String mode)
	{
		super(context, R.layout.listview_achievements, values);
		this.context = context;
		this.values = values;
		this.mode = mode;
	}

	//Listview bearbeiten(Hauptteil hier)
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//inflate declaration
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.listview_org_att_targets, parent, false);
		//get all elements from current listview row
		TextView TV_rang = rowView.findViewById(R.id.tVUserName);
		TextView TV_curpossession = rowView.findViewById(R.id.tVUserRank);
		ImageView image = rowView.findViewById(R.id.iVProfilPix);

		// Gallery mode never reads field 2, so two fields suffice there; other modes need three.
		String[] lineItem = values[position].split("#TD#");
		//set all elements from current listview row
		TV_rang.setText(lineItem[1]);
		TV_curpossession.setText(lineItem[0]);
		LinearLayout bl = rowView.findViewById(R.id.linLayAchievementBackground);
		if (mode.equals("gallery"))bl.setBackgroundResource(R.drawable.gallery_back);
		if (lineItem[0].equals("0"))
		{
			image.setVisibility(View.GONE);
			LinearLayout NamePlace = rowView.findViewById(R.id.linLayTargetName);
			NamePlace.setBackgroundResource(0);
			// Gallery mode keeps the gallery_back background set above; only other modes switch to
			// plantage_planted.
			if(!mode.equals("gallery"))bl.setBackgroundResource(R.drawable.plantage_planted);
			TV_rang.setText(lineItem[1]);
		}

		if (mode.equals("gallery"))
		{
			image.setImageResource(R.drawable.gallery_lonely);
			image.setBackgroundResource(0);
		}
		else
		{
			image.setImageResource(R.drawable.new_player);
			if (!lineItem[2].equals("0"))
			{
				String pix = ActivityMain.getBase64Pic(lineItem[2], false, true);
				// A reply of "0" or of 20 characters or fewer keeps new_player.
				if (!pix.equals("0") && pix.length() > 20)
				{
					byte[] profilePicture = Base64.decode(pix, Base64.DEFAULT);
					profileBitmap = BitmapFactory.decodeByteArray(profilePicture, 0, profilePicture.length);
					image.setImageBitmap(profileBitmap);
				}
			}
		}
		return rowView;
	}
}
