package de.talvorio.vermeer_mobile;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityMine extends Activity{




    // Shows or hides the help panel and fills its heading and text views for the selected help topic.
    public void onClickHelp(View v){
        // A view id matching none of the three checks changes nothing.
        final LinearLayout linLayHelp = (LinearLayout) findViewById(R.id.LinLayHelp);
        final TextView headView = (TextView) findViewById(R.id.tVHelpTextHead);
        final TextView text1View = (TextView) findViewById(R.id.tVHelpText1);
        final TextView text2View = (TextView) findViewById(R.id.tVHelpText2);
        final TextView text3View = (TextView) findViewById(R.id.tVHelpText3);

        //decide which help will be shown
        if(v.getId() == R.id.iVHelp2){
            headView.setText(getString(R.string.mineHelpHead));
            text1View.setText(getString(R.string.mineHelp1));
            text2View.setText(getString(R.string.mineHelp2));
            text3View.setText(getString(R.string.mineHelp3));
            findViewById(R.id.LinLayHelp2).setVisibility(View.VISIBLE);
            findViewById(R.id.LinLayHelp3).setVisibility(View.VISIBLE);
            findViewById(R.id.LinLayHelp4).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp5).setVisibility(View.GONE);
            linLayHelp.setBackgroundResource(R.drawable.window_background_grey);
            // Toggles on every tap, whichever topic was open before, so tapping this icon while
            // the other topic's panel is showing closes the panel instead of switching it.
            if ( linLayHelp.getVisibility() == View.VISIBLE ) {
                linLayHelp.setVisibility(View.GONE);
            }
            else{
                linLayHelp.setVisibility(View.VISIBLE);
            }
        }

        if(v.getId() == R.id.iVHelp3){
            headView.setText(getString(R.string.workersHelpHead));
            text1View.setText(getString(R.string.workersMineHelp1));
            // Only the heading and first text are set for this topic; text2 and text3 keep
            // whatever an earlier topic put in them.
            findViewById(R.id.LinLayHelp2).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp3).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp4).setVisibility(View.GONE);
            findViewById(R.id.LinLayHelp5).setVisibility(View.GONE);
            linLayHelp.setBackgroundResource(R.drawable.window_background_grey);
            if ( linLayHelp.getVisibility() == View.VISIBLE ) {
                linLayHelp.setVisibility(View.GONE);
            }
            else{
                linLayHelp.setVisibility(View.VISIBLE);
            }
        }

        //set help layout back to gone
        if(v.getId() == R.id.LinLayHelp){
            // Tapping the panel itself only ever hides it and never shows it.
            if ( linLayHelp.getVisibility() == View.VISIBLE ) {
                linLayHelp.setVisibility(View.GONE);
            }
        }
    }
}
