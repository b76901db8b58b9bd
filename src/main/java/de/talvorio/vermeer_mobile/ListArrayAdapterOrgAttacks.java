/*
 * Builds one list row per attack record, where each record is a string of '%%'-separated fields:
 * mission type at 0, city name at 1, flag code at 2, attacker name at 3 and an attacker picture
 * key at 4, with a target kind at 5 that is read only for stealGoods. Each getView call inflates a
 * new row, fills its texts and images from those fields, and picks the mission icon and label from
 * field 0.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListArrayAdapterOrgAttacks extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	/**
	 * Shared by all rows: each decoded attacker picture overwrites it, so it only ever holds the
	 * bitmap of the row built last.
	 */
	private Bitmap profileBitmap;
	
	public ListArrayAdapterOrgAttacks(Context context, String[] values) {
		super(context, R.layout.listview_org_fights, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * Split drops trailing empty fields, so a record needs a non-empty field 4 to reach index 4,
	 * and stealGoods records need a non-empty field 5 as well.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Split Message
		String[] MissionDetails = values[position].split("%%");
		
		//Message
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_org_attacks, parent, false);
		if(ActivityMain.DebugMode == true) {
			Log.v("VermeerTag", "value: " + values[position]);
		}
		
		//ImageView Attacker
		ImageView iVAttacker = (ImageView) rowView.findViewById(R.id.iVAttacker);
		// The placeholder stays unless field 4 is not "0" and ActivityMain.getBase64Pic returns a
		// string that is not "0" and is longer than 20 characters; only then is that string
		// Base64-decoded into a bitmap.
		iVAttacker.setImageResource(R.drawable.new_player);
		String attackerImageString;
		if(!MissionDetails[4].equals("0")) {
			attackerImageString = ActivityMain.getBase64Pic(MissionDetails[4], false, true);
			if(!attackerImageString.equals("0") && attackerImageString.length() > 20) {
				byte[] decodedString = Base64.decode(attackerImageString, Base64.DEFAULT);
				profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				iVAttacker.setImageBitmap(profileBitmap);
			}
		}
		
		//TextView Mission
		TextView tVMission = (TextView) rowView.findViewById(R.id.tVMissionAtt);
	
		//ImageView Image
		ImageView iVMission = (ImageView) rowView.findViewById(R.id.iVMission);
		
		//TextView NameAttacker
		TextView tVNameAtt  = (TextView) rowView.findViewById(R.id.tVNameAtt);
		tVNameAtt.setText(MissionDetails[3]);
		
		//City
		ImageView iVCity = (ImageView) rowView.findViewById(R.id.iVCity);
		// The flag drawable is looked up by name, e.g. code "xx" resolves flag_xx; getIdentifier
		// returns 0 when no drawable of that name exists.
		int resIdCity = context.getResources().getIdentifier("flag_" + MissionDetails[2], "drawable", context.getPackageName());
		iVCity.setImageResource(resIdCity);
		
		//TextView City
		TextView tVCity  = (TextView) rowView.findViewById(R.id.tVCity);
		tVCity.setText(MissionDetails[1]);
		
		//Sabotage
		if(MissionDetails[0].equals("sabotage")) {
			iVMission.setImageResource(R.drawable.org_mission_sabotage);
			tVMission.setText(context.getString(R.string.crewMissionSabotageFields));
		}
		
		//WooWorkers
		if(MissionDetails[0].equals("wooWorkers")) {
			iVMission.setImageResource(R.drawable.org_mission_attack_workers);
			tVMission.setText(context.getString(R.string.crewMissionWooWorkers));
		}
		
		//Steal Goods
		if(MissionDetails[0].equals("stealGoods")) {
			// Only the exact value "Plantage" picks the plant icon; any other target kind gets the
			// trade icon.
			if(MissionDetails[5].equals("Plantage")) {
				iVMission.setImageResource(R.drawable.org_mission_attack_plant);
			} else {
				iVMission.setImageResource(R.drawable.org_mission_attack_trade);
			 }
			tVMission.setText(context.getString(R.string.crewMissionStealFromField));
		}
		
		//Steal Gallery
		if(MissionDetails[0].equals("stealGallery")) {
			iVMission.setImageResource(R.drawable.org_mission_attack_gallery);
			tVMission.setText(context.getString(R.string.crewMissionStealPaintingGallery));
		}
		
		return rowView;
	}
}
