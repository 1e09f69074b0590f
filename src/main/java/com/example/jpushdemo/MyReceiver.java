/*
 * Receives JPush broadcasts and turns them into app bus events or screen launches. onReceive
 * branches on the intent action. A registration ID is posted on the app bus. Custom messages and
 * received notifications both go through processCustomMessage, which reads message_type, content
 * and time from the JSON extras and passes them to processCustomMessageDetails to decode and post
 * a typed event. A tapped notification opens a screen chosen from the same extras. Audio messages
 * (type 10) also queue a local notification, which is added only while
 * Iflytek_BaseActivity.isBackground is true, and every bus post is skipped when App.getInstance()
 * returns null.
 */
package com.example.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.eventbus.AudioEvent_AudioMsg;
import com.eventbus.GXPushClientIDEntity;
import com.eventbus.MainEvent_AudioMsg;
import com.eventbus.MainEvent_GroupMsg;
import com.eventbus.MainEvent_UpdateDevList;
import com.eventbus.MainEvent_XGPushEntity_Content_PushMsg;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.App;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.act.IFlyTek_Appstart;
import com.torveren.www.act.IFlyTek_Chat_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.act.IFlyTek_MsgNotificationList_Activity;
import com.torveren.www.bean.XGPushEntity_Content_Audio;
import com.torveren.www.bean.XGPushEntity_Content_DevStatus;
import com.torveren.www.bean.XGPushEntity_Content_Group;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, so each call works only from the intent, its extras and static app
 * singletons.
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		Log.d("pushmsgbundle", bundle.toString() );
		// Actions are checked against the library constants in order; the first match wins and any
		// other action is only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			
			// 广播出去别的activity需要用到推送的regid
			if ( App.getInstance() != null ) {
				App.getInstance().getmBus().post( new GXPushClientIDEntity( "GXPushClientIDEntity", 1 ).setClientID( regId ) );
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Custom messages and received notifications share one path, so a displayed
			// notification with extras produces the same bus events as a silent message.
			processCustomMessage(context, bundle);
	  
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			processCustomMessage(context, bundle);
	        	
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			
        	String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			// The extras JSON string is kept in type; its groupid and message_type decide which
			// screen opens below.
			String type = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String file = bundle.getString(JPushInterface.EXTRA_MSG_ID);

			// -1 marks a field that is absent; a failed parse leaves both at -1, so the tap falls
			// through to the default screen.
			int audioGroupId = -1;
			int messageType = -1;
			try {
				// An extras value of {"groupid":3,"message_type":10} gives audioGroupId 3 and
				// messageType 10, which selects the chat route below.
				JSONObject jsonObject = new JSONObject(StringUtils.getStringValueEx(type));

				if (!jsonObject.isNull("groupid")) {
					audioGroupId = jsonObject.getInt("groupid");
				}
				if (!jsonObject.isNull("message_type")) {
					messageType = jsonObject.getInt("message_type");
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			}
				
	    	Log.d(TAG, "[MyReceiver] title:" + title );
	    	Log.d(TAG, "[MyReceiver] content:" + content );
	    	Log.d(TAG, "[MyReceiver] type:" + type);
	    	Log.d(TAG, "[MyReceiver] notificationId:" + notificationId);
	    	Log.d(TAG, "[MyReceiver] file:" + file);
	    	Log.d(TAG, "[MyReceiver] audioGroupId:" + audioGroupId);
	    	Log.d(TAG, "[MyReceiver] messageType:" + messageType);
	    	
	    	// Pending local notifications, including those queued by addLocalAudioMessage, are
	    	// cleared as soon as any notification is opened.
	    	JPushInterface.clearLocalNotifications(context);

			/*没有打开程序的情况下*/
			if (IFlyTek_Main_Activity.getInstance() == null) {
				Log.d("recever", "backstagedead");
	    		Intent jumpToBase = new Intent(context, IFlyTek_Appstart.class);
				// Only an audio message with a known group adds newMsgGroupId to the bundle
				// forwarded to the launch screen.
				if (messageType == 10&&audioGroupId!=-1)
					bundle.putInt("newMsgGroupId"
							, audioGroupId);	    	
				jumpToBase.putExtras(bundle);
				// NEW_TASK is required because a receiver context has no task of its own;
				// CLEAR_TOP drops screens above an existing instance of the target.
				jumpToBase.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(jumpToBase);
			}


			/*打开了程序的情况下*/
			else if (IFlyTek_Main_Activity.getInstance() != null) {


				// The target is picked from the parsed extras: type 10 with a group opens chat,
				// type 5 opens the notification list, and anything else opens the main screen.
				Intent jumpToMainActivity;
	    		/*跳转到聊天界面*/
				if(messageType == 10&&audioGroupId!=-1){
					Log.d("recever", "backstage");
					jumpToMainActivity = new Intent(context,
							IFlyTek_Chat_Activity.class);
					bundle.putInt("newMsgGroupId", audioGroupId);
				}

				/*跳转到消息通知列表界面*/
				else if(messageType == 5){
					// Type 5 starts the list and returns at once, so it gets only NEW_TASK and
					// none of the bundle's extras.
					jumpToMainActivity = new Intent(context, IFlyTek_MsgNotificationList_Activity.class);
					jumpToMainActivity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(jumpToMainActivity);
					return;
				}
				else
					jumpToMainActivity = new Intent(context,
							IFlyTek_Main_Activity.class);


				// The bundle, which includes newMsgGroupId in the chat case, is forwarded to the
				// chosen screen.
				jumpToMainActivity.putExtras(bundle);
				jumpToMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(jumpToMainActivity);

			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
	        	
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// The connection flag defaults to false when absent; the change is only logged.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra. The notification ID and connection flag are read with their
		// typed getters and every other key as a string, so other non-string extras log as null.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}


	// 解析推送附加数据并分发
	private void processCustomMessage(Context context, Bundle bundle) {
		// Both title and extras pass through getStringValueEx first; extras must parse as a JSON
		// object, or the JSONException is caught and nothing is dispatched.
		String title = StringUtils.getStringValueEx(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		String extras = StringUtils.getStringValueEx(bundle.getString(JPushInterface.EXTRA_EXTRA));

		
		try {
			// Missing keys keep these defaults; a missing message_type leaves 0, which falls to
			// the generic push branch of processCustomMessageDetails.
			int message_type = 0;
			String content = "";
			String time = "";
			JSONObject jsonObject = new JSONObject( extras );
			Log.d( "pushmsg", jsonObject.toString() );
			if ( !jsonObject.isNull( "message_type" ) )
				message_type = jsonObject.getInt( "message_type" );
			if ( !jsonObject.isNull( "content" ) )
				content = jsonObject.getString( "content" );
			if ( !jsonObject.isNull( "time" ) )
				time = jsonObject.getString( "time" );
			processCustomMessageDetails( context, title, message_type, content, time );
		}

		catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Decodes content according to message_type: 10 is audio, 11 to 13 are group messages, 14 is a
	 * device status, and any other value becomes a generic push message built from the raw fields.
	 * Blank content returns before any event is posted.
	 */
	private void processCustomMessageDetails ( Context context, String title, int message_type, String content, String time )  {
		if ( StringUtils.isBlank( content ) )
			return ;
		Log.d( "pushmsg", content );
		
		// 语音消息
		if ( message_type == 10 ) {
			XGPushEntity_Content_Audio audioMsg = null;
			// If decoding fails, audioMsg stays null and nothing is posted for this message.
			try {
				// content is itself a JSON string, decoded with JSONIC into the audio bean.
				audioMsg = JSON.decode( content, XGPushEntity_Content_Audio.class );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if ( audioMsg != null ) {
				
				// message_type is set on the bean because it comes from the outer extras, not from
				// content.
				audioMsg.setMessage_type( message_type );
				if ( App.getInstance() != null ) {
					// The same audio bean is posted twice, once as the main screen event and once
					// as the audio event.
					App.getInstance().getmBus().post( new MainEvent_AudioMsg( "MainEvent_AudioMsg", 1 ).setObject( audioMsg ) );
					App.getInstance().getmBus().post( new AudioEvent_AudioMsg( "AudioEvent_AudioMsg", 1 ).setObject( audioMsg ) );
				}

				Log.d( "JPush", "[MyReceiver] xxxxx audioGroupId:" + audioMsg.getGroupid());
				Log.d("JPush", "[MyReceiver] xxxxx messageType:" + message_type);
				// 数据添加到后台通知栏通知
				addLocalAudioMessage( context, "语音提醒", "您收到一条语音消息，请查收！", message_type, audioMsg.getGroupid());


			}

		} 
		// 群组消息
		else if ( message_type == 11 
				|| message_type == 12 
				|| message_type == 13 ) {
			XGPushEntity_Content_Group groupMsg = null;
			try {
				// Types 11, 12 and 13 share one bean; the specific type is kept by the
				// setMessage_type call that follows.
				groupMsg = JSON.decode( content, XGPushEntity_Content_Group.class );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if ( groupMsg != null ) {
				
				groupMsg.setMessage_type( message_type );
				if ( App.getInstance() != null )
					App.getInstance().getmBus().post( new MainEvent_GroupMsg( "MainEvent_GroupMsg", 1 ).setObject( groupMsg ) );
				Log.d("myrece", "here");

			}
		}
		// 手表状态变更
		else if ( message_type == 14 ) {
			XGPushEntity_Content_DevStatus devStatus = null;
			try {
				devStatus = JSON.decode( content, XGPushEntity_Content_DevStatus.class );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if ( devStatus != null ) {
				// A status change is only wrapped in the device-list update event; this branch
				// raises no local notification.
				MainEvent_UpdateDevList devListEvent = new MainEvent_UpdateDevList( "MainEvent_UpdateDevList", 1 );
				devListEvent.setObject( devStatus );
				if ( App.getInstance() != null )
					App.getInstance().getmBus().post( devListEvent );
			}
		}

		else {
			MainEvent_XGPushEntity_Content_PushMsg event = new MainEvent_XGPushEntity_Content_PushMsg( "MainEvent_XGPushEntity_Content_PushMsg", 1 );
			// Any other type, including 0 from a missing message_type, is passed on with the type
			// turned into a string, e.g. 5 becomes "5".
			XGPushEntity_Content_PushMsg pushMsg = new XGPushEntity_Content_PushMsg();
			pushMsg.setType( "" + message_type );
			pushMsg.setTitle( title );
			pushMsg.setMsg( content );
			pushMsg.setTime( time );
			event.setObject( pushMsg );

			if ( App.getInstance() != null )
				App.getInstance().getmBus().post( event );
		}
		
	}
	
	// 通知
	public void addLocalAudioMessage( Context context,  String title, String content, int message_type, int groupid ) {
		// Builds a local notification shown 5 seconds from now, with message_type and groupid
		// stored as strings in its JSON extras. For example, type 10 and group 7 give
		// {"message_type":"10","groupid":"7"}, which the getInt calls in onReceive's opened branch
		// read back as numbers and route to chat.
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId( 0 );
		ln.setContent( content );
		ln.setTitle( title );
		// Every local notification built in this class uses this same fixed ID.
		ln.setNotificationId( 66666666 );
		ln.setBroadcastTime( System.currentTimeMillis() + 5000 );
		
	
		
		Map<String, Object> map = new HashMap<String, Object>();
        map.put( "message_type", "" + message_type );
        map.put( "groupid", "" + groupid );
        JSONObject json = new JSONObject(map);
        ln.setExtras( json.toString() );
        Log.d("pushtest", "" + Iflytek_BaseActivity.isBackground );
		// The notification is queued only while isBackground is true; in the foreground the bus
		// events are the only signal.
		if ( Iflytek_BaseActivity.isBackground )
		// 本地通知只添加到后台通知   
			JPushInterface.addLocalNotification( context, ln );
		
		
	}
	

	/**
	 * Same as addLocalAudioMessage, but the extras hold only message_type, so tapping it leaves
	 * audioGroupId at -1 in onReceive and never opens chat.
	 */
	public void addLocalGroupMessage( Context context,  String title, String content, int message_type ) {
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId( 0 );
		ln.setContent( content );
		ln.setTitle( title );
		ln.setNotificationId( 66666666 );
		ln.setBroadcastTime( System.currentTimeMillis() + 5000 );
		
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put( "message_type", "" + message_type );
		JSONObject json = new JSONObject(map);
		ln.setExtras( json.toString() );
		Log.d("pushtest", "" + Iflytek_BaseActivity.isBackground );
		if ( Iflytek_BaseActivity.isBackground )
		// 本地通知只添加到后台通知   
			JPushInterface.addLocalNotification( context, ln );
		
		
	}
	

	/**
	 * Finds the watch in the app's watch list by ID to build the text: the nickname plus a status
	 * word when a nickname is set, otherwise the watch ID with it. Status 0 picks the offline word
	 * and any other value the online word. Null entries are skipped, the first match ends the
	 * search, and with no match content stays empty.
	 */
	public void addLocalUpdateDeviceStateMessage( Context context,  String title, XGPushEntity_Content_DevStatus devStatus, int message_type ) {
		String content = "";
		for ( int i = 0; i < App.getInstance().getWatchList().length; ++i ) {
			if ( App.getInstance().getWatchList()[i] == null )
				continue;
			if ( devStatus.getWatchId().compareTo( App.getInstance().getWatchList()[i].getWatchId() ) == 0 ) {
				if( !StringUtils.isBlank( App.getInstance().getWatchList()[i].getNickName() ) ) {
					content = App.getInstance().getWatchList()[i].getNickName() + "的手表"
							 + ( ( devStatus.getStatus() == 0 ) ? "离线" : "在线" );
						
				}
				else {
					content = "手表" + devStatus.getWatchId() + ( ( devStatus.getStatus() == 0 ) ? "离线" : "在线" );
				}
				break;
			}
		}
		
		// Unlike the other two builders, no title is set on this notification.
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId( 0 );
		ln.setContent( content );
		ln.setNotificationId( 66666666 );
		ln.setBroadcastTime( System.currentTimeMillis() + 5000 );

		Map<String, Object> map = new HashMap<String, Object>();
        map.put( "message_type", "" + message_type );
        JSONObject json = new JSONObject(map);
        ln.setExtras( json.toString() );
        Log.d("pushtest", "" +  Iflytek_BaseActivity.isBackground );
		if (  Iflytek_BaseActivity.isBackground )
		// 本地通知只添加到后台通知
			JPushInterface.addLocalNotification( context, ln );
		
		
	}

}
