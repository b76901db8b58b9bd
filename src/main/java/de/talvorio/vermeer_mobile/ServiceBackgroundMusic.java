/*
 * Plays a looping raw audio track as a started service and keeps the playback position in
 * SharedPreferences across restarts. onCreate reads the saved position and seeks there, onStart
 * begins playback, and onDestroy saves the current position before releasing the player.
 */
package de.talvorio.vermeer_mobile;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;

public class ServiceBackgroundMusic extends Service 
{
	MediaPlayer myPlayer;
	int position = 0;
	
    private SharedPreferences VermeerBackMusicPrefs;
    
   @Override
	public void onCreate() {
	   
	   VermeerBackMusicPrefs = getSharedPreferences("VermeerMobileBackMusic", 0);
	   
	   position = VermeerBackMusicPrefs.getInt("ServicePrefsPosition", 0);
	   
	   // loop the music and resume from the saved position
	   myPlayer = MediaPlayer.create(this, R.raw.parting_of_the_ways); 
	   myPlayer.setLooping(true); 
	   
	   if(position > 0)
		   myPlayer.seekTo(position);	   	 
 	}

	@Override
	public void onStart(Intent intent, int startId) {
		myPlayer.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		
		// The position is stepped back 2 ms and read before stop(). It is written with commit()
		// before release() frees the player.
		position = myPlayer.getCurrentPosition() - 2;
		
		myPlayer.stop();	
		
	    SharedPreferences.Editor toSave = VermeerBackMusicPrefs.edit();
		toSave.putInt("ServicePrefsPosition", position);
		toSave.commit();

		myPlayer.release();
	}
}
