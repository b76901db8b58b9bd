/*
 * Builds one row per recruit offer from a string of '%%'-separated fields: name at 1, gender at 2,
 * silver and gold price at 3 and 4, skill level at 5 and a highlight flag at 8, where "1" switches
 * the row background. Each getView call inflates a new row, fills names, prices and fixed icons,
 * and draws a 20-step skill bar by looking up the views iVSkill1 to iVSkill20 by name and marking
 * the steps up to the skill level as filled.
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListArrayAdapterOrgRecruits extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private LinearLayout animateLayout;
	private Handler tickHandler = new Handler();
	
	public ListArrayAdapterOrgRecruits(Context context, String[] values) {
		super(context, R.layout.listview_stats_ships, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * The record needs at least nine fields with field 8 non-empty, because split drops trailing
	 * empty fields.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		//Set Values
		String[] RecruitsSplit = values[position].split("%%");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_org_recruits, parent, false);
	
		//ImageView Gender
		ImageView iVRecruitImg = (ImageView) rowView.findViewById(R.id.iVRecruitImg);
		if(RecruitsSplit[2].equals("m")) {
			iVRecruitImg.setImageResource(R.drawable.crew_man);
		} else {
			iVRecruitImg.setImageResource(R.drawable.crew_woman);
		}
		
		//Highlight Background
		if(RecruitsSplit[8].equals("1")) {
			((LinearLayout)rowView.findViewById(R.id.LinLayCityBack)).setBackgroundResource(R.drawable.window_background_org_sell);
		}
		
		//TextView Text
		TextView tVName  = (TextView) rowView.findViewById(R.id.tVName);
		tVName.setText(RecruitsSplit[1]);
		
		//ImageView Skillbar
		ImageView iVSkillStart = (ImageView) rowView.findViewById(R.id.iVSkillStart);
		iVSkillStart.setImageResource(R.drawable.crew_level_start);
		
		//ImageView Skillbar
		ImageView iVSkillEnd = (ImageView) rowView.findViewById(R.id.iVSkillEnd);
		iVSkillEnd.setImageResource(R.drawable.crew_level_end);
		
		//Price Icons
		ImageView iVPriceSilver = (ImageView) rowView.findViewById(R.id.iVPriceSilver);
		iVPriceSilver.setImageResource(R.drawable.coins_silver_brown_back);
		ImageView iVPriceGold = (ImageView) rowView.findViewById(R.id.iVPriceGold);
		iVPriceGold.setImageResource(R.drawable.coins_gold_brown_back);
		
		//Show Skills
		int skillNumber = 0;
		// A skill field that is not an integer leaves skillNumber at 0, so the whole bar shows
		// empty, while the text below still shows the raw field, e.g. "abc / 20".
		try {
			skillNumber = Integer.parseInt(RecruitsSplit[5]);
		} catch (NumberFormatException e) {
			if(ActivityMain.DebugMode == true) {
				Log.v("ERROR","Exception: " + e.getMessage());
			}
		}
		// Steps 1 to 20 are compared with the skill: a skill of 7 fills steps 1 to 7 and leaves 8
		// to 20 empty; a skill of 20 or more fills all of them, and 0 or less fills none.
		for(int SkillItem=1; SkillItem<21; SkillItem++) {
			int rId = context.getResources().getIdentifier("iVSkill" + SkillItem, "id", context.getPackageName());
			ImageView iVSkill = (ImageView) rowView.findViewById(rId);
			
			//Distribute Values
			if(skillNumber < SkillItem) {
				iVSkill.setImageResource(R.drawable.crew_level_can_level);
			} else {
				iVSkill.setImageResource(R.drawable.crew_level_has_level);
			}
		}
		
		//TextView RecruitSkillLevel
		TextView tVSkillLevel  = (TextView) rowView.findViewById(R.id.tVRecruitSkillLevel);
		tVSkillLevel.setText(RecruitsSplit[5] + " / 20");
		
		//TextView PriceSilver
		TextView tVPriceSilver = (TextView) rowView.findViewById(R.id.tVPriceSilver);
		tVPriceSilver.setText(RecruitsSplit[3]);
		
		//TextView PriceGold
		TextView tVPriceGold = (TextView) rowView.findViewById(R.id.tVPriceGold);
		// Only a gold price of exactly "0" hides both the gold text and its icon; any other value,
		// including "00", is shown as given.
		if(!RecruitsSplit[4].equals("0")) {
			tVPriceGold.setText(RecruitsSplit[4]);
		} else {
			tVPriceGold.setVisibility(View.GONE);
			iVPriceGold.setVisibility(View.GONE);
		}

		return rowView;
	}
}
