/*
 * Adds audio-track selection to the media controller. The audioTrack button is visible only when
 * the player reports tracks, and tapping it opens a single-choice dialog of numbered track labels.
 * A pick goes to controlSmartPlayerListener to switch tracks. It is then stored for the item and
 * sent to the server through playerListener, together with the language, codec and stereo mode of
 * the selected track. One track language can be relabelled as described video via
 * setDescribedVideoTackName.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.exoplayer2.C;

import java.util.Date;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.smlexoplayer.Player;

public abstract class MyMediaControllerAudioStream extends MyMediaControllerSubtitle{
	/**
	 * Empty means there is no described-video track; otherwise the track whose language equals
	 * this value is labelled as described video.
	 */
	private String describedVideoTackName = "";
	
	public MyMediaControllerAudioStream(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public MyMediaControllerAudioStream(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyMediaControllerAudioStream(Context context) {
		super(context);
	}
	
	/**
	 * The button index is passed to the player as-is, and the track index the player returns is
	 * what gets saved for the item before the server update.
	 */
	public void setAudioTrack(int selectedButton){		
		int selectedTrack = controlSmartPlayerListener.selectAudioTrack(selectedButton);
		Log.d(getClass().getName(), "started Selected Track value:"+selectedTrack);
		this.playerListener.saveAudioTrackForItem(selectedTrack);
		saveAudioTrackOnServer();
	}
	/**
	 * Sends nothing when the player reports no selected audio track.
	 */
	public void saveAudioTrackOnServer(){
		String language = "", stereoMode = "stereo_mono", format = "";
		long lastModified;
		Player.TrackInfo audioTrackFormat = controlSmartPlayerListener.getSelectedAudioTrackInfo();
		if(audioTrackFormat != null){
			language = audioTrackFormat.format.language;
			// Unknown modes fall back to stereo_mono, the same value as mono.
			switch(audioTrackFormat.format.stereoMode){
				default:
					stereoMode = "stereo_mono";
					break;
				case C.STEREO_MODE_MONO:
					stereoMode = "stereo_mono";
					break;
				case C.STEREO_MODE_TOP_BOTTOM:
					stereoMode = "stereo_top_bottom";
					break;
				case C.STEREO_MODE_LEFT_RIGHT:
					stereoMode = "stereo_left_right";
					break;
				case C.STEREO_MODE_STEREO_MESH:
					stereoMode = "stereo_mesh";
					break;
			}
			format = audioTrackFormat.format.codecs;					
			// Seconds since the Unix epoch, truncated: 5,999 ms gives 5.
			lastModified = new Date().getTime()/1000;
			playerListener.saveAudioTrackOnServer(language, format, stereoMode, null, null, lastModified);
		}		
	}
	
	/**
	 * Labels keep the order of getAudioTrackLangs, so a list index equals the track index passed
	 * to setAudioTrack. With languages eng and fra and a described name of fra, the result is
	 * "audio_track 1 [eng]" followed by the described_video label. The array is rewritten in
	 * place, and a null array throws; the click listener checks for that first.
	 */
	public String[] getTitlesAudioTracks(){		
		String[] availableTracks = getAudioTrackLangs();		
		
		if(describedVideoTackName.isEmpty()){
			for(int i = 0; i < availableTracks.length; i++){
				availableTracks[i] = context.getString(R.string.audio_track)+" "+Integer.toString(i+1)+" ["+availableTracks[i]+"]";
			}
		}else{
			for(int i = 0; i < availableTracks.length; i++){
				if(availableTracks[i].equals(describedVideoTackName)){
					availableTracks[i] = context.getString(R.string.described_video);
				}else{
					availableTracks[i] = context.getString(R.string.audio_track)+" "+Integer.toString(i+1)+" ["+availableTracks[i]+"]";
				}
			}
		}
		
		
		return availableTracks;
	}	
	
	public void setDescribedVideoTackName(String describedVideoName){
		describedVideoTackName = describedVideoName;
	}
	
	private String[] getAudioTrackLangs(){
		return controlSmartPlayerListener.getAudioTrackLangs();
	}
	
	public void updateAudioStream(){
		// INVISIBLE keeps the button's space in the layout when there are no tracks.
		if(audioTrack != null){
			String[] audioTracks = getAudioTrackLangs();
			if(audioTracks != null && audioTracks.length > 0){
				audioTrack.setVisibility(View.VISIBLE);
			}else{
				audioTrack.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void resetAudioStream(){
		
	}
	
	public void addAudioStreamListener() {
		if(audioTrack != null){
			audioTrack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored until the player is prepared.
					if(controlSmartPlayerListener.isPrepared()){    			
						String[] audioTracks = getAudioTrackLangs();            		
		        		if(audioTracks == null || audioTracks.length == 0){
		        			Toast.makeText(context, R.string.audio_tracks_no_available, Toast.LENGTH_SHORT).show();
		        		}else {
		        			String[] availableTracks = getTitlesAudioTracks();
		        			
		        			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
		        			        android.R.layout.simple_list_item_single_choice,
		        			        availableTracks);	        			
		        			AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		        	        builderSingle.setTitle(R.string.audio_track_select);
		        			       			
		        			// The current track both preselects the radio item and, through
		        			// setSelection, scrolls the list to it.
		        			int selectedAudioTrack = getSelectedAudioTrack();			
		        			builderSingle.setSingleChoiceItems(adapter, selectedAudioTrack, new android.content.DialogInterface.OnClickListener() {
		        				// which is the list position, which matches the track index
		        				// because the titles keep track order.
		        				public void onClick(DialogInterface dialog,int which) {
		        					setAudioTrack(which);			
		        					dialog.dismiss();									
		        				}
		        			});
		      				
		        			AlertDialog dialogAudioTracks = builderSingle.create();
		      				dialogAudioTracks.getListView().setSelection(selectedAudioTrack);
		      				playerListener.showAlertDialog(getContext(), dialogAudioTracks);		        			        			    
		        		}
		    		}
				}
			});
		}
	}
	
	public void removeAudioStreamListener() {
		if(audioTrack != null){
			audioTrack.setOnClickListener(null);
		}
	}
	
	private int getSelectedAudioTrack(){
		return controlSmartPlayerListener.getSelectedAudioTrack();
	}
	
	private void setSelectedAudioTrack(int selectedAudioTrack){	
	}

}
