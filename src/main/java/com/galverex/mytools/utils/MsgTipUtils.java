/*
 * Gives an audible and/or vibrating alert for an incoming message, depending on the app's stored
 * settings. check_MsgTip reads the setup flags and starts a background thread for each enabled
 * effect, so it returns without waiting for either effect.
 */
package com.galverex.mytools.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.torveren.www.App;

public class MsgTipUtils {

	/**
	 * Nothing happens unless the notification flag is on. The audio and vibration flags are
	 * checked independently, so both effects can fire together.
	 */
	public static void check_MsgTip(Context ctx){
		if(App.getInstance().getSetupInfo().isNotificationmsg()){
			if(App.getInstance().getSetupInfo().isAudio()){
				startPlaying(ctx,"didi.wav");
			}
			if(App.getInstance().getSetupInfo().isVibration()){
				startVibrate(ctx);
			}
		}
	}
	
	/**
	 * Vibrates for 500 ms. Any exception, such as a missing vibrator service, is printed and
	 * swallowed inside the thread.
	 */
	private static void startVibrate(final Context context){
		new Thread(){
			public void run(){
				try{
					Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}catch(Exception e){
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
		
	}
	private static void startPlaying(final Context ctx,final String name){
		// 开启线程播放assets中的提示音
		new Thread(){
			@Override
			public void run(){
				try {
					AssetFileDescriptor afd = ctx.getAssets().openFd(name);
					MediaPlayer mp = new MediaPlayer();
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// The asset descriptor is closed once setDataSource has taken it; the player
					// is kept until playback ends.
					afd.close();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							// The player is released only here, when playback completes.
							// Exceptions from opening, preparing or starting are printed and
							// dropped.
							player.release();
						}
					});
					mp.prepare();
					mp.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
}
