/*
 * Builds one row per fight record, a string of '%%'-separated fields naming an attacker and a
 * defender with their genders and their start and end health, plus the date, the city with its
 * flag code, and the winner. Each getView call inflates a new row, sets fixed images for the
 * health, flag and arrow slots, and fills texts from fixed field positions. The winner field at
 * index 28 decides which side's panel gets the highlight background.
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

public class ListArrayAdapterOrgFights extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	
	public ListArrayAdapterOrgFights(Context context, String[] values) {
		super(context, R.layout.listview_org_fights, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * Reads fields 1 to 3, 5 to 9, 11, 12 and 25 to 28 of the record, so each record must split
	 * into at least 29 fields; fields 0, 4, 10 and 13 to 24 are not read here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		//Split Message
		String[] textSplit = values[position].split("%%", -1);
		
		//Message
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_org_fights, parent, false);
		
		//ImageView Attacker
		ImageView iVAttacker = (ImageView) rowView.findViewById(R.id.iVAttacker);
		// Any gender value other than "m", including an empty field, shows the woman image; the
		// defender at field 9 follows the same rule.
		if(textSplit[3].equals("m")) {
			iVAttacker.setImageResource(R.drawable.crew_man);
		} else {
			iVAttacker.setImageResource(R.drawable.crew_woman);
		}
		
		//Which side won
		if(textSplit[28].equals("a")) {
			((LinearLayout)rowView.findViewById(R.id.LinLayAttBack)).setBackgroundResource(R.drawable.window_background_msg_plant);
		}
		
		//TextView NameAtt
		TextView tVNameAtt  = (TextView) rowView.findViewById(R.id.tVNameAtt);
		// Split keeps trailing empty fields, so a record whose last field [28] is empty still
		// has an index 28 for the winner check.
		tVNameAtt.setText(textSplit[2]);
		
		//TextView UserNameAtt
		TextView tVUserNameAtt  = (TextView) rowView.findViewById(R.id.tVUserNameAtt);
		// Field 1 fills the user name view and field 2 the name view for the attacker; the
		// defender uses fields 7 and 8 in the same way.
		tVUserNameAtt.setText(textSplit[1]);
		
		//ImageView Defender
		ImageView iVDefender = (ImageView) rowView.findViewById(R.id.iVDefender);
		if(textSplit[9].equals("m")) {
			iVDefender.setImageResource(R.drawable.crew_man);
		} else {
			iVDefender.setImageResource(R.drawable.crew_woman);
		}
		
		// Together with the "a" check above, this highlights at most one panel; a winner value
		// other than "a" or "d", such as an empty field, leaves both panels on their layout
		// background.
		if(textSplit[28].equals("d")) {
			((LinearLayout)rowView.findViewById(R.id.LinLayDefBack)).setBackgroundResource(R.drawable.window_background_msg_plant);
		}
		
		//TextView Name Def
		TextView tVNameDef  = (TextView) rowView.findViewById(R.id.tVNameDef);
		tVNameDef.setText(textSplit[8]);
		
		//TextView UserNameDef
		TextView tVUserNameDef  = (TextView) rowView.findViewById(R.id.tVUserNameDef);
		tVUserNameDef.setText(textSplit[7]);
		
		//TextView City
		TextView tVCity  = (TextView) rowView.findViewById(R.id.tVCity);
		tVCity.setText(textSplit[26]);
		
		//TextView Date
		TextView tVDate  = (TextView) rowView.findViewById(R.id.tVDate);
		tVDate.setText(textSplit[25]);
		
		//Health, Flag and Arrow Images
		ImageView iVHealthAtt = (ImageView) rowView.findViewById(R.id.iVHealthAtt);
	    iVHealthAtt.setImageResource(R.drawable.crew_health_start);
	    
	    ImageView iVCity = (ImageView) rowView.findViewById(R.id.iVCity);
	    // Field 27 names the flag drawable, e.g. "xx" resolves flag_xx; getIdentifier returns 0
	    // when no drawable of that name exists.
	    int resIdCity = context.getResources().getIdentifier("flag_" + textSplit[27], "drawable", context.getPackageName());
	    iVCity.setImageResource(resIdCity);

		ImageView iVHealthDef = (ImageView) rowView.findViewById(R.id.iVHealthDef);
	    iVHealthDef.setImageResource(R.drawable.crew_health_start);
	    
	    ImageView iVArrow = (ImageView) rowView.findViewById(R.id.iVArrow);
	    iVArrow.setImageResource(R.drawable.arrow_right);
	    
	    ImageView iVArrowDef = (ImageView) rowView.findViewById(R.id.iVArrowDef);
	    iVArrowDef.setImageResource(R.drawable.arrow_right);
		
		//TextView Attacker Start Health
		TextView tVAttStartHealth  = (TextView) rowView.findViewById(R.id.tVAttStartHealth);
		// Health fields are shown as given with a percent sign appended, e.g. "80" becomes "80%";
		// no parsing or range check happens.
		tVAttStartHealth.setText(textSplit[5] + "%");
		
		//TextView Attacker End Health
		TextView tVAttEndHealth  = (TextView) rowView.findViewById(R.id.tVAttEndHealth);
		tVAttEndHealth.setText(textSplit[6] + "%");
		
		//TextView Defender Start Health
		TextView tVDefStartHealth  = (TextView) rowView.findViewById(R.id.tVDefStartHealth);
		tVDefStartHealth.setText(textSplit[11] + "%");
		
		//TextView Defender End Health
		TextView tVDefEndHealth  = (TextView) rowView.findViewById(R.id.tVDefEndHealth);
		tVDefEndHealth.setText(textSplit[12] + "%");
		
		return rowView;
	}
}
