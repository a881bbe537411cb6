/*
 * Adds bitrate choice to the media controller. With a TextView button, the dialog lists Auto plus
 * each bitrate the player offers and applies the pick directly. With any other view, it lists
 * quality tiers built by prepareBitrates, and setBitrate maps the chosen tier back to a bitrate
 * and saves it for the item. selectedBitrate is shared state: after resetBitrate it holds a
 * quality tier, with selectedIsQualityKey set to true. The next click converts it to a dialog
 * position, which it holds from then on. Tier thresholds come from bitratesByVariant, chosen by
 * the app variant.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.EBitrates;

public abstract class MyMediaControllerBitrate extends MyMediaControllerAudioStream{
	
	/**
	 * Holds a dialog position where 0 is Auto, or a quality key while selectedIsQualityKey is
	 * true.
	 */
	private int selectedBitrate = 0;//0-auto                		
	
	
	private EBitrates[] bitratesByVariant;
	private boolean selectedIsQualityKey = false;
	/**
	 * Maps quality key to bitrate, sorted by key, so position i in the prepareBitrates list is
	 * keyAt(i).
	 */
	private SparseIntArray qualitiesForList;
	/**
	 * The bitrate value passed to the player to request automatic selection.
	 */
	public static final int BITRATE_AUTO = -1;
	private static final int SELECTED_BITRATE_AUTO = 0;	
	private static final int LOW_QUALITY = 1;
	private static final int MEDIUM_QUALITY = 2;
	private static final int GOOD_QUALITY = 3;
	private static final int HIGH_QUALITY = 4;
	private static final int EXCELLENT_QUALITY = 5;
	
	private static final int BITS_IN_ONE_MBIT = 1_000_000;
	private static final int BITS_IN_ONE_KBIT = 1_000;
	
	public MyMediaControllerBitrate(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public MyMediaControllerBitrate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyMediaControllerBitrate(Context context) {
		super(context);
	}
	
	/**
	 * Requires prepareBitrates to have filled qualitiesForList, and selectedButton must be a
	 * position in that list. Position 0 always selects Auto.
	 */
	public void setBitrate(int selectedButton){
		if(selectedButton == 0){
			int selectedBitrate = BITRATE_AUTO;
			Log.d(getClass().getName(), "started Selected Bitrate AUTO value: "+selectedBitrate);
			controlSmartPlayerListener.selectBitrate(selectedBitrate);
			this.playerListener.saveBitrateForItem(selectedBitrate);
		} else{
			// The list position gives the quality key, and that key gives the tier's bitrate.
			int listId = qualitiesForList.keyAt(selectedButton);
			int selectedBitrate = qualitiesForList.get(listId, -1);			
			Log.d(getClass().getName(), "started Selected Bitrate value:"+selectedBitrate);
			controlSmartPlayerListener.selectBitrate(selectedBitrate);
			this.playerListener.saveBitrateForItem(selectedBitrate);
		}
	}
	
	public List<String> prepareBitrates(){		
		bitratesByVariant = EBitrates.Companion.getBitratesByVariant(playerListener.getAppVariant());
		
		int[] bitrates = controlSmartPlayerListener.getAvailableBitrates();		
		
		qualitiesForList = new SparseIntArray();
		// Auto sits at key 0, so it is always first in the sorted list.
		qualitiesForList.put(SELECTED_BITRATE_AUTO, BITRATE_AUTO);		
		 
		for(int i = 0; i < bitrates.length; i++){			
			// Bitrates in the same tier overwrite each other, so the last one in the player's
			// order wins, and the list can be shorter than the number of bitrates plus one. For
			// example, if 800k and 900k both map to LOW, only 900k remains for LOW.
			qualitiesForList.put(getQuality(bitrates[i]), bitrates[i]);
		} 
		int size = qualitiesForList.size();
		
		List<String> bitratesArray = new ArrayList<String>();		
		for(int i = 0; i < size; i++){
			int key = qualitiesForList.keyAt(i);						
			bitratesArray.add(getQualityName(key));
		}
		
		return bitratesArray;
	}
	
	/**
	 * Any code outside 0 to 4 is shown as excellent.
	 */
	public String getQualityName(int code){
		if (code == SELECTED_BITRATE_AUTO){
			return context.getString(R.string.bitrate_auto);
		}else if (code == LOW_QUALITY){
			return context.getString(R.string.bitrate_low);
		}else if (code == MEDIUM_QUALITY){
			return context.getString(R.string.bitrate_medium);
		}else if (code == GOOD_QUALITY){
			return context.getString(R.string.bitrate_good);
		}else if (code == HIGH_QUALITY){
			return context.getString(R.string.bitrate_high);
		}else {
			return context.getString(R.string.bitrate_excellent);
		}
	}
	/**
	 * Matches the enum constant names used by getQuality; any string that matches none of them
	 * yields EXCELLENT_QUALITY.
	 */
	public int getQualityName(String code){		
		if(code.equals("SELECTED_BITRATE_AUTO")){
			return SELECTED_BITRATE_AUTO;
		}else if (code.equals("LOW_QUALITY")){
			return LOW_QUALITY;
		}else if (code.equals("MEDIUM_QUALITY")){
			return MEDIUM_QUALITY;
		}else if (code.equals("GOOD_QUALITY")){
			return GOOD_QUALITY;
		}else if (code.equals("HIGH_QUALITY")){
			return HIGH_QUALITY;
		}else {
			return EXCELLENT_QUALITY;
		}
	}		
	/**
	 * Both 0 and -1 map to Auto. Every entry except the last is an upper bound, and the first
	 * bound that is at least the bitrate wins. The last entry takes bitrates above the second-last
	 * bound. For example, with bounds A=1000 and B=2000 and a last entry C, 1500 gives B and 2500
	 * gives C. bitratesByVariant must already be set by prepareBitrates or resetBitrate.
	 */
	public int getQuality(int bitrate){
		
		if(bitrate == BITRATE_AUTO || bitrate == SELECTED_BITRATE_AUTO){
			return getQualityName("SELECTED_BITRATE_AUTO");
		}
		int numberOfBitrates = bitratesByVariant.length;
		for(int i = 0; i < numberOfBitrates; i++){
			if(	i < numberOfBitrates-1 ){
				if(bitrate <= bitratesByVariant[i].getBitrate()){
					return getQualityName(bitratesByVariant[i].name());					
				}
			}else if(i == numberOfBitrates-1){
				if(bitrate > bitratesByVariant[i-1].getBitrate()){
					return getQualityName(bitratesByVariant[i].name());
				}					
			}
		}
				
		return getQualityName("BITRATE_AUTO");
	}
	
	/**
	 * Shows Auto and starts at position 0. When a listener is set, the item's saved bitrate is
	 * turned into a quality key and flagged, so the next dialog opening converts it to a position.
	 * The thresholds are loaded here if prepareBitrates has not run yet, because getQuality needs
	 * them.
	 */
	public void resetBitrate(){
		selectedBitrate = 0;
		if(bitrate != null){			
			if(bitrate instanceof TextView){
				( (TextView)bitrate ).setText(context.getString(R.string.bitrate_auto));
			}
		}
		if(this.playerListener != null){
			if(bitratesByVariant == null){
				bitratesByVariant = EBitrates.Companion.getBitratesByVariant(playerListener.getAppVariant());
			}
			int previousBitrate = this.playerListener.getPreviousBitrateForItem();
			selectedBitrate = getQuality(previousBitrate);
			selectedIsQualityKey = true;
		}
	}
	
	public void updateBitrate(){		
		if(bitrate != null){
			// The button is hidden unless the listener allows bitrate choice and the player offers
			// at least two bitrates.
			if(this.playerListener.isBitrateAvailable()){
				if(isBitrateAvailable()){
					bitrate.setVisibility(View.VISIBLE);
					updateBitrateText(null);
				}else{
					bitrate.setVisibility(View.GONE);
				}
			}else {
				bitrate.setVisibility(View.GONE);
			}			
		}
	}
	private boolean isBitrateAvailable(){
		int[] bitrates = controlSmartPlayerListener.getAvailableBitrates();
		if(bitrates.length > 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * With bitrates, shows Auto for position 0 or the formatted bitrates[position-1], so
	 * selectedBitrate must be a position here, not a quality key. Without bitrates, it only fills
	 * an empty label with Auto.
	 */
	public void updateBitrateText(final int[] bitrates){		
		if(bitrate != null){
			if(bitrate instanceof TextView){
				if(bitrates != null && bitrates.length > 0){
					if(selectedBitrate == 0){
						((TextView) bitrate).setText(context.getString(R.string.bitrate_auto));
					}else{						
						int bitrateBps = bitrates[selectedBitrate-1];
						((TextView) bitrate).setText(getBps(bitrateBps));
					}
				}else{
					if(TextUtils.isEmpty(((TextView) bitrate).getText())){
						((TextView) bitrate).setText(context.getString(R.string.bitrate_auto));
					}
				}
			}
		}
	}
	/**
	 * 2,500,000 bps gives 2.5 in the Mbps string. Below one megabit, integer division truncates,
	 * so 750,900 gives 750 kbps.
	 */
	public String getBps(int bitrateBps){
		if(bitrateBps >= BITS_IN_ONE_MBIT){
			float bitrateMbps = (float) bitrateBps / (float) BITS_IN_ONE_MBIT;
			return context.getString(R.string.bitrate_mbps, bitrateMbps);
		}else{
			int bitrateKbps = bitrateBps / BITS_IN_ONE_KBIT;
			return context.getString(R.string.bitrate_kbps, bitrateKbps);
		}
	}
	
	public void addBitrateListener() {
		if(bitrate != null){
			if(bitrate instanceof TextView){
				bitrate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(controlSmartPlayerListener.isPrepared()){
							final int[] bitrates = controlSmartPlayerListener.getAvailableBitrates();
							// With no bitrates the click does nothing.
							if(bitrates == null || bitrates.length == 0){
							}else {				
								List<String> bitratesArray = new ArrayList<String>();
								// Turns a saved quality key into a position. The last bitrate in
								// that tier wins, and no match leaves Auto at 0. With bitrates
								// 500k and 1.5M in tiers 1 and 2, key 2 gives position 2.
								if(selectedIsQualityKey){
									int qualityKey = selectedBitrate;
									selectedBitrate = 0;
									for(int i = 0; i < bitrates.length; i++){
										if(getQuality(bitrates[i]) == qualityKey){
											selectedBitrate = i + 1;
										}
									}
									selectedIsQualityKey = false;
								}
								// Position 0 is Auto and position i+1 is bitrates[i], the same
								// mapping the click handler below and updateBitrateText use.
								bitratesArray.add(context.getString(R.string.bitrate_auto));
								for(int bitrateBps : bitrates){									
									bitratesArray.add(getBps(bitrateBps));
								}
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				            			        android.R.layout.simple_list_item_single_choice,
				            			        bitratesArray);
								AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
			        	        builderSingle.setTitle(context.getString(R.string.bitrate_select));
			        				    							       			
			        			builderSingle.setSingleChoiceItems(adapter, selectedBitrate, new android.content.DialogInterface.OnClickListener(){			     		        	 			        		    
								    public void onClick(DialogInterface dialog, int which) {			    
								       // Item clicks pass a position of 0 or more, so they never
								       // equal BUTTON_POSITIVE, which is -1.
								       if(which != AlertDialog.BUTTON_POSITIVE){
								    	   selectedBitrate = which;
								    	   if(which == 0){
				    		   					controlSmartPlayerListener.selectBitrate(BITRATE_AUTO);					    		   					
						        			}else {
				    		   					// This branch only switches the player; unlike
				    		   					// setBitrate, it does not save the choice for the
				    		   					// item.
				    		   					controlSmartPlayerListener.selectBitrate(bitrates[which-1]);					    		   									        				
						        			}
								    	   updateBitrateText(bitrates);
								       }
								       dialog.dismiss();								       
								    }
								});			        			
			        			AlertDialog dialogBitrates = builderSingle.create();
			        			playerListener.showAlertDialog(getContext(), dialogBitrates);
				    		}
						}			
					}
				});	
			}else{
				bitrate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(controlSmartPlayerListener.isPrepared()){
							int[] bitrates = controlSmartPlayerListener.getAvailableBitrates();
							if(bitrates == null || bitrates.length == 0){
							}else {
								// Rebuilds qualitiesForList from the current bitrates before any
								// position is used, because setBitrate reads it.
								List<String> bitratesArray = prepareBitrates();								
								if(selectedIsQualityKey){
									// indexOfKey returns a negative value when the saved tier has
									// no bitrate now, and the max turns that into Auto.
									selectedBitrate = Math.max(SELECTED_BITRATE_AUTO, qualitiesForList.indexOfKey(selectedBitrate));
									selectedIsQualityKey = false;
								}
								
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				            			        android.R.layout.simple_list_item_single_choice,
				            			        bitratesArray);		
			        			
								AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
			        	        builderSingle.setTitle(context.getString(R.string.bitrate_select));
			        				    							       			
			        			builderSingle.setSingleChoiceItems(adapter, selectedBitrate, new android.content.DialogInterface.OnClickListener(){			     		        	 			        		    
								    public void onClick(DialogInterface dialog, int which) {	
								    	if(which != AlertDialog.BUTTON_POSITIVE){
								    		selectedBitrate = which;
								    		setBitrate(selectedBitrate);			    		   									        										    		   
										}
								    	dialog.dismiss();			   			        				    		
								    }
								});
			        			
			        			AlertDialog dialogBitrates = builderSingle.create();
			        			dialogBitrates.getListView().setSelection(selectedBitrate);
			        			playerListener.showAlertDialog(getContext(), dialogBitrates);			    			        			    
				    		}
						}			
					}
				});
			}
		}
	}
	
	public void removeBitrateListener() {
		if(bitrate != null){
			bitrate.setOnClickListener(null);
		}
	}

}
