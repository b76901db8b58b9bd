/*
 * Builds one row per mission option of a crew member, from a string of single '%'-separated
 * fields: mission type at 0, a status value at 1, the skill level text at 2 and, for some types, a
 * target kind at 3. Each getView call inflates a new row, shows field 2 as the skill level, and
 * then an if-else chain on the type picks the label and image. Status and target values decide
 * whether the row gets the red background at 60 % opacity, with a rule that differs per type.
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

public class ListArrayAdapterOrgMembersMissions extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private LinearLayout LinLayMemberBack;
	private LinearLayout LinLayMemberDetails;
	
	public ListArrayAdapterOrgMembersMissions(Context context, String[] values) {
		super(context, R.layout.listview_stats_ships, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * Every record needs at least three fields; plantProtect, sabotageField, stealFromField and
	 * stealPaintingGallery also read field 3, so theirs need four, and because split drops
	 * trailing empty fields the last needed field must be non-empty.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		String[] MissionSplit = values[position].split("%");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_org_member_missions, parent, false);
	
		//TextView Mission Name
		TextView tVName  = (TextView) rowView.findViewById(R.id.tVMissionName);
		
		//TextView Skill Level
		TextView tVSkillLevel  = (TextView) rowView.findViewById(R.id.tVSkillLevel);
		
		//Image
		ImageView iVImg = (ImageView) rowView.findViewById(R.id.iVMissionImg);
		
		//Background
		LinearLayout linLayBack = (LinearLayout) rowView.findViewById(R.id.linLayBack);
		
		//Skill Level
		tVSkillLevel.setText(MissionSplit[2]);
		
		//Check
		if(MissionSplit[1].equals("0")) {
			//Change Background Color
			linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
			// This status "0" check runs before the type chain, so it reddens the row for every
			// type, including ones whose branch has no check of its own, e.g. "travel%0%5" gives
			// the travel label on a red row with skill text "5".
			linLayBack.setAlpha(.6f);
		}
		
		//Sell
		if(MissionSplit[0].equals("sell")) {
			tVName.setText(context.getString(R.string.crewMissionSell));
			iVImg.setImageResource(R.drawable.org_mission_sell);
		}
		
		//Travel
		else if(MissionSplit[0].equals("travel")) {
			tVName.setText(context.getString(R.string.statsBtnTravel));
			iVImg.setImageResource(R.drawable.org_mission_travel);
		}
		
		//Train
		else if(MissionSplit[0].equals("train")) {
			tVName.setText(context.getString(R.string.crewMissionTrain));
			iVImg.setImageResource(R.drawable.org_mission_train);
		}
		
		//Bodyguard
		else if(MissionSplit[0].equals("bodyguard")) {
			tVName.setText(context.getString(R.string.crewMissionBodyguard));
			iVImg.setImageResource(R.drawable.org_mission_bodyguard);
		}
		
		//PlantProtect
		else if(MissionSplit[0].equals("plantProtect")) {
			// Trade and Mine pick their own labels; any other target kind falls back to the plant
			// protection label.
			if(MissionSplit[3].equals("Trade")) {
				tVName.setText(context.getString(R.string.crewMissionTradeProtect));
			} else if(MissionSplit[3].equals("Mine")) {
				tVName.setText(context.getString(R.string.crewMissionMineProtect));
			} else {
				tVName.setText(context.getString(R.string.crewMissionPlantProtect));
			}
			iVImg.setImageResource(R.drawable.org_mission_plant_protect);
			
			//Check
			if(MissionSplit[1].equals("1")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				// Status "1" also reddens here, so for plantProtect both "0" and "1" give the red
				// background.
				linLayBack.setAlpha(.6f);
			}
		}
		
		//guard gallery
		else if(MissionSplit[0].equals("guardGallery")) {
			tVName.setText(context.getString(R.string.crewMissionGalleryProtect));
			iVImg.setImageResource(R.drawable.org_mission_guard_gallery);
			
			//Check
			if(MissionSplit[1].length() == 1) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				// Any one-character status, such as "0" or "5", reddens the row; longer status
				// values leave the background unchanged.
				linLayBack.setAlpha(.6f);
			}
		}
		
		//sabotage
		else if(MissionSplit[0].equals("sabotageField")) {
			// Only "Mine" picks the mine label; every other target kind gets the fields label, and
			// the image is the same either way.
			if(MissionSplit[3].equals("Mine")) {
				tVName.setText(context.getString(R.string.crewMissionSabotageMines));
			} else {
				tVName.setText(context.getString(R.string.crewMissionSabotageFields));
			}
			iVImg.setImageResource(R.drawable.org_mission_sabotage);
			
			//Check
			if(MissionSplit[1].equals("1")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				// Combined with the check before the chain, either status "0" or "1" gives
				// sabotageField the red row.
				linLayBack.setAlpha(.6f);
			}
		}
		
		//Woo Workers
		else if(MissionSplit[0].equals("wooWorkers")) {
			tVName.setText(context.getString(R.string.crewMissionWooWorkers));
			iVImg.setImageResource(R.drawable.org_mission_attack_workers);
			
			//Check
			if(MissionSplit[1].equals("1")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				linLayBack.setAlpha(.6f);
			}
			
			//Check
			if(MissionSplit[1].equals("2")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				// wooWorkers reddens for "0", "1" or "2"; only other status values keep the normal
				// background.
				linLayBack.setAlpha(.6f);
			}
		}
		
		//Share Bashing
		else if(MissionSplit[0].equals("shareBashing")) {
			tVName.setText(context.getString(R.string.crewMissionShareBashing));
			iVImg.setImageResource(R.drawable.org_mission_sharebash);
			
			//Check
			if(MissionSplit[1].equals("0")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				linLayBack.setAlpha(.6f);
			}
			
			//Check
			if(MissionSplit[1].equals("1")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				// The "0" check above repeats the one before the chain, so for shareBashing the
				// red row comes from status "0" or "1".
				linLayBack.setAlpha(.6f);
			}
		}
		
		//Steal Money
		else if(MissionSplit[0].equals("stealMoney")) {
			tVName.setText(context.getString(R.string.crewMissionStealMoney));
			iVImg.setImageResource(R.drawable.org_mission_steal_money);
			
			//Check
			if(MissionSplit[1].equals("0")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				// For stealMoney only status "0" reddens, the same condition as the check before
				// the chain.
				linLayBack.setAlpha(.6f);
			}
		}
		
		//Steal from Field
		else if(MissionSplit[0].equals("stealFromField")) {
			// Mine versus any other value picks only the label; the image is the plant attack
			// image in both cases.
			if(MissionSplit[3].equals("Mine")) {
				tVName.setText(context.getString(R.string.crewMissionStealFromMine));
			} else {
				tVName.setText(context.getString(R.string.crewMissionStealFromField));
			}
			iVImg.setImageResource(R.drawable.org_mission_attack_plant);
			
			//Check
			if(MissionSplit[1].equals("1")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				linLayBack.setAlpha(.6f);
			}
		}
		
		//Steal Painting
		else if(MissionSplit[0].equals("stealPainting")) {
			tVName.setText(context.getString(R.string.crewMissionStealPainting));
			// stealPainting has no check of its own, so only status "0" from before the chain
			// reddens it.
			iVImg.setImageResource(R.drawable.org_mission_attack_player);
		}
		
		//Steal Painting Gallery
		else if(MissionSplit[0].equals("stealPaintingGallery")) {
			tVName.setText(context.getString(R.string.crewMissionStealPaintingGallery));
			iVImg.setImageResource(R.drawable.org_mission_attack_gallery);
			
			//Check
			if(MissionSplit[3].equals("Plantage")) {
				//Change Background Color
				linLayBack.setBackgroundResource(R.drawable.window_background_red_stats);
				// Here the red background depends on field 3 being "Plantage", in addition to the
				// status "0" check before the chain.
				linLayBack.setAlpha(.6f);
			}
		}
		
		else {
			// Any type not listed above shows the text "Unknown" with the question icon; the
			// status "0" check before the chain still applies.
			tVName.setText("Unknown");
			iVImg.setImageResource(R.drawable.question_sml);
		}
		
		return rowView;
	}
}
