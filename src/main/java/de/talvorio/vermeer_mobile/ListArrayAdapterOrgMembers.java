/*
 * Builds one row per crew member record, a string of '%%'-separated fields holding name, gender,
 * skill, health and power levels, state, country name and flag code, and days left. Each getView
 * call inflates a new row and fills it from fixed field positions. It then colours the row
 * background by the member's state and dims every member whose state is not "free".
 */
package de.talvorio.vermeer_mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListArrayAdapterOrgMembers extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	/**
	 * Both layout fields are reassigned on each getView call, so between calls they refer to the
	 * panels of the row built last.
	 */
	private LinearLayout LinLayMemberBack;
	private LinearLayout LinLayMemberDetails;
	
	public ListArrayAdapterOrgMembers(Context context, String[] values) {
		super(context, R.layout.listview_stats_ships, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * Reads fields 1, 2, 4 to 9 and 12, so a record needs at least 13 fields after the split,
	 * which drops trailing empty fields; field 12 must therefore be non-empty.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		String[] MemberSplit = values[position].split("%%");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_org_members, parent, false);
	
		//Show days left
		if(!MemberSplit[12].equals("0")) {
			TextView tVTimeLeft = (TextView)rowView.findViewById(R.id.tVMissionRest);
			tVTimeLeft.setText(MemberSplit[12] + "d");
			tVTimeLeft.setVisibility(View.VISIBLE);
		}
		
		//ImageView Recruit Image
		ImageView iVImage = (ImageView) rowView.findViewById(R.id.iVRecruitImg);
		if(MemberSplit[2].equals("m")) {
			iVImage.setImageResource(R.drawable.crew_man);
		} else {
			iVImage.setImageResource(R.drawable.crew_woman);
		}
		
		//TextView Text
		TextView tVName  = (TextView) rowView.findViewById(R.id.tVName);
		tVName.setText(MemberSplit[1]);
		
		//ImageView Skillbar
		ImageView iVSkillStart = (ImageView) rowView.findViewById(R.id.iVSkillStart);
		iVSkillStart.setImageResource(R.drawable.crew_level_start);
		
		//ImageView Health
		ImageView iVHealth = (ImageView) rowView.findViewById(R.id.iVHealth);
		iVHealth.setImageResource(R.drawable.crew_health_start);
		
		//ImageView Power
		ImageView iVPower = (ImageView) rowView.findViewById(R.id.iVPower);
		iVPower.setImageResource(R.drawable.crew_force_start);
		
		//ImageView Country
		ImageView iVCountry = (ImageView) rowView.findViewById(R.id.iVCountry);
		int resId = context.getResources().getIdentifier("flag_" + MemberSplit[9], "drawable", context.getPackageName());
		iVCountry.setImageResource(resId);

		//TextView RecruitSkillLevel
		TextView tVSkillLevel  = (TextView) rowView.findViewById(R.id.tVRecruitSkillLevel);
		// Skill and power are shown against a fixed maximum of 20, e.g. "7" gives "7 / 20", while
		// health gets a percent sign instead.
		tVSkillLevel.setText(MemberSplit[4] + " / 20");
		
		//TextView RecruitHealthLevel
		TextView tVHealthLevel  = (TextView) rowView.findViewById(R.id.tVHealthLevel);
		tVHealthLevel.setText(MemberSplit[5] + "%");
		
		//TextView RecruitPowerLevel
		TextView tVPowerLevel  = (TextView) rowView.findViewById(R.id.tVPowerLevel);
		tVPowerLevel.setText(MemberSplit[6] + " / 20");
		
		//TextView CountryLevel
		TextView tVCountryLevel  = (TextView) rowView.findViewById(R.id.tVCountry);
		tVCountryLevel.setText(MemberSplit[8]);
		
		//State
		LinLayMemberBack = (LinearLayout)rowView.findViewById(R.id.LinLayMemberBack);
		LinLayMemberDetails = (LinearLayout)rowView.findViewById(R.id.LinLayMemberDetails);
		// Each of the seven known states sets its own background; a state matching none of them
		// keeps the layout background.
		if(MemberSplit[7].equals("free")) {
			LinLayMemberBack.setBackgroundResource(R.drawable.window_background_msg_plant);
		}
		if(MemberSplit[7].equals("hospital")) {
			LinLayMemberBack.setBackgroundResource(R.drawable.window_background_msg_attack);
		}
		if(MemberSplit[7].equals("job")) {
			LinLayMemberBack.setBackgroundResource(R.drawable.window_background_msg_else);
		}
		if(MemberSplit[7].equals("travel")) {
			LinLayMemberBack.setBackgroundResource(R.drawable.window_background_msg_trade);
		}
		if(MemberSplit[7].equals("bodyguard")) {
			LinLayMemberBack.setBackgroundResource(R.drawable.window_background_msg_art);
		}
		if(MemberSplit[7].equals("train")) {
			LinLayMemberBack.setBackgroundResource(R.drawable.window_background_msg_save);
		}
		if(MemberSplit[7].equals("preSale")) {
			LinLayMemberBack.setBackgroundResource(R.drawable.window_background_org_sell);
		}
		
		//Alpha
		if(!MemberSplit[7].equals("free")) {
			LinLayMemberBack.setAlpha(0.7F);
			LinLayMemberDetails.setAlpha(0.7F);
		}
		
		return rowView;
	}
}
