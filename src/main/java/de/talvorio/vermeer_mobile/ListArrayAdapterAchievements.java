/*
 * Builds each row of an achievements list from a "%%"-separated record string, picking drawables
 * by names built from the record's fields. getView splits the record at the row's position and
 * picks one of two looks from a flag field. It then shows the text, the percent and a reward
 * amount shortened by myformat. Rows at 100 percent whose flag is still "0" get a pulsing
 * background, and its animator is tied to the row's window attachment: it stops on detach and
 * resumes on reattach.
 */
package de.talvorio.vermeer_mobile;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListArrayAdapterAchievements extends ArrayAdapter<String>
{
	//Variablen und Klassenobjekte
	private final Context context;
	private final String[] values;
	private Handler tickHandler = new Handler();
	private LinearLayout animateLayout;

	//Konstruktor
	public ListArrayAdapterAchievements(Context context, String[] values)
	{
		// The layout passed to the superclass serves only ArrayAdapter's own view building;
		// getView below inflates its rows itself.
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

		// A new row is inflated on every call and convertView is not reused, so no animator,
		// listener, colour or visibility from an earlier record carries over.
		View rowView = inflater.inflate(R.layout.listview_achievements, parent, false);
		LinearLayout backLy = rowView.findViewById(R.id.linLayBackground);
		LinearLayout achBackLy = rowView.findViewById(R.id.linLayAchievementBackground);
		ImageView reward = rowView.findViewById(R.id.iVRewardSymbol);
		ImageView rewardMiniIcon = rowView.findViewById(R.id.iVRewardKind);
		ImageView hook = rowView.findViewById(R.id.iVHook);
		TextView achText = rowView.findViewById(R.id.tVAchievementText);
		TextView achPrecent = rowView.findViewById(R.id.tVAchievementProgress);
		TextView achReward = rowView.findViewById(R.id.tVRewardValue);

		// Fields used: 1 picks the drawable variant, 2 the flag, 3 the text, 4 the reward kind, 5
		// the reward amount, 6 the progress percent; fewer than seven fields throws
		// ArrayIndexOutOfBoundsException.
		final String[] lineItem = values[position].split("%%");

		// getIdentifier returns 0 for a name with no drawable, which leaves the background or
		// image empty instead of failing.
		achBackLy.setBackgroundResource(context.getResources().getIdentifier("achievement_back_" + lineItem[1], "drawable", context.getPackageName()));
		reward.setImageResource(context.getResources().getIdentifier("achievement_" + lineItem[4] + "_" + lineItem[1], "drawable", context.getPackageName()));
		rewardMiniIcon.setImageResource(context.getResources().getIdentifier("coins_" + lineItem[4] + "_brown_back", "drawable", context.getPackageName()));

		// A flag of "0" dims the reward icon to 10% opacity; any other value shows it fully with
		// the hook and dark green text.
		if (lineItem[2].equals("0"))
		{
			reward.setAlpha(0.100f);
			backLy.setBackgroundResource(context.getResources().getIdentifier("window_background_blue_wages", "drawable", context.getPackageName()));
		}
		else
		{
			reward.setAlpha(1.0f);
			backLy.setBackgroundResource(context.getResources().getIdentifier("window_background_shares1", "drawable", context.getPackageName()));
			achText.setTextColor(Color.parseColor("#053f10"));
			hook.setVisibility(View.VISIBLE);
		}

		achText.setText(lineItem[3]);
		achPrecent.setText(lineItem[6] + "%");
		// The match is exact text, so progress "100.0" does not start the pulse.
		if (lineItem[6].equals("100") && lineItem[2].equals("0"))
		{
			// ArgbEvaluator blends the two colours channel by channel; plain int interpolation of
			// packed colours would pass through unrelated hues.
			final ObjectAnimator anim = ObjectAnimator.ofInt(backLy, "backgroundColor", Color.parseColor("#ddbf65"), 0xFFFF0000);
			anim.setDuration(500);
			anim.setEvaluator(new ArgbEvaluator());
			// Infinite repeats in REVERSE mode swing the colour there and back, 500 ms each way,
			// until cancelled.
			anim.setRepeatCount(ValueAnimator.INFINITE);
			anim.setRepeatMode(ValueAnimator.REVERSE);
			anim.start();
			// The pulse runs only while the row is attached to a window.
			rowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View v)
				{
					// cancel() on detach leaves the animator not started, so a reattached row
					// restarts it; the check skips a second start right after the start() above.
					if (!anim.isStarted())
					{
						anim.start();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v)
				{
					anim.cancel();
				}
			});
		}
		// Field 5 must be a whole number within int range, since myformat parses it with
		// Integer.parseInt.
		achReward.setText(myformat(lineItem[5]));
		return rowView;
	}


	//Nummer formatieren
	static String myformat(String lang)
	{
		DecimalFormat df = new DecimalFormat("#0");
		DecimalFormat df1 = new DecimalFormat("#0.0");
		DecimalFormat df2 = new DecimalFormat("#0.00");

		// Non-integer or out-of-range text throws NumberFormatException; widening to double keeps
		// fractions in the divisions below.
		int intro = Integer.parseInt(lang);
		double intro2 = intro;
		// Zero matches no branch and returns "0".
		String endres = "0";

		//positive numbers
		if (intro2 > 100000000)
		{
			// e.g. 250000000 gives "250M".
			endres = df.format(intro2 / 1000000) + "M";
		}
		else if (intro2 > 10000000)
		{
			// e.g. 50000000 gives 50.0, shown as "50.0M".
			endres = df1.format(intro2 / 1000000) + "M";
		}
		else if (intro2 > 100000)
		{
			// e.g. 250000 gives "0.25M".
			endres = df2.format(intro2 / 1000000) + "M";
		}
		else if (intro2 > 999)
		{
			// e.g. 12300 gives 12.3, rounded by "#0" to "12k".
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
			// e.g. -50000 gives "-50.0k"; negatives keep one decimal down to -1000.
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
