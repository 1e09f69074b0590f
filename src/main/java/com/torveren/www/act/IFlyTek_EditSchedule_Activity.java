/*
 * Creates, edits or deletes one schedule entry tied to the current user's default watch. onCreate
 * reads an optional ScheduleListEntity from the intent and picks add or edit mode. Each row opens
 * a popup whose callback writes into that shared entity and then calls updateData to redraw the
 * views from it. The repeat switch decides whether the entity's single time field holds a full
 * date-and-time or only a time of day, and which rows are shown. Saving runs checkForm and then
 * either hands a new reminder back to IFlyTek_NewBuildReminder_Activity or posts an add or edit
 * request; deleting posts a delete request, and each successful request posts an event on the app
 * bus and closes the screen.
 */
package com.torveren.www.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eventbus.ScheduleListEntity_Add;
import com.eventbus.ScheduleListEntity_Delete;
import com.eventbus.ScheduleListEntity_Edit;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.DateUtil;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.ScheduleListEntity;
import com.torveren.www.bean.ScheduleListEntity_NewReminder;
import com.torveren.www.popup.IflyTek_ConfirmPopupWindow;
import com.torveren.www.popup.IflyTek_ContentPopupWindow;
import com.torveren.www.popup.IflyTek_DateAndTimePopupWindow;
import com.torveren.www.popup.IflyTek_TimePopupWindow;
import com.torveren.www.popup.IflyTek_WeekPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the listener for all five popups, so every popup result arrives in one of the on...Click
 * callbacks below.
 */
public class IFlyTek_EditSchedule_Activity extends Iflytek_BaseActivity implements IflyTek_WeekPopupWindow.OnWeekPopupWindowClickListener,IflyTek_TimePopupWindow.OnTimePopupWindow,IflyTek_ContentPopupWindow.OnContentPopupWindowClickListener,IflyTek_ConfirmPopupWindow.OnConfirmPopupWindowClickListener,IflyTek_DateAndTimePopupWindow.OnDateTimePopupWindow {

	
	private static String tag=IFlyTek_EditSchedule_Activity.class.getSimpleName();
	
	
	@ViewInject(R.id.imageview_split_delete)
	private ImageView imageview_split_delete;
	
	
	@ViewInject(R.id.textview_title)
	private TextView textview_title;
	
	@ViewInject(R.id.imageview_repeat)
	private ImageView imageview_repeat;
	
	@ViewInject(R.id.textview_week)
	private TextView textview_week;
	
	
	@ViewInject(R.id.textview_date_and_time)
	private TextView textview_date_and_time;
	
	@ViewInject(R.id.imageview_week)
	private ImageView imageview_week;
	
	@ViewInject(R.id.imageview_date_and_time)
	private ImageView imageview_date_and_time;
	
	@ViewInject(R.id.imageview_time)
	private ImageView imageview_time;
	
	@ViewInject(R.id.linearlayout_date_and_time)
	private LinearLayout linearlayout_date_and_time;
	
	@ViewInject(R.id.linearlayout_week)
	private LinearLayout linearlayout_week;
	
	@ViewInject(R.id.linearlayout_time)
	private LinearLayout linearlayout_time;
	
	@ViewInject(R.id.textview_content)
	private TextView textview_content;
	
	@ViewInject(R.id.textview_time)
	private TextView textview_time;
	
	@ViewInject(R.id.linearlayout_content)
	private LinearLayout linearlayout_content;
	
	@ViewInject(R.id.linearlayout_delete)
	private LinearLayout  linearlayout_delete;
	

	/**
	 * The entry being edited, shared by every popup and callback. updateData replaces null with a
	 * blank ScheduleListEntity during onCreate, so later handlers can dereference it without a
	 * check.
	 */
	private ScheduleListEntity shceduleListEntity=null;

	/**
	 * True when the screen creates an entry, either because there was no extra or because it is a
	 * ScheduleListEntity_NewReminder. It hides the delete row, picks the title and routes the save
	 * button to adding instead of editing.
	 */
	private boolean addFlag=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_editschedule);
		// When the extra is absent the cast yields null, and the screen starts in add mode.
		shceduleListEntity=(ScheduleListEntity) getIntent().getSerializableExtra("NORMAL_OBJ");
	
		// Must run after setContentView and before any view field is used; otherwise the
		// @ViewInject fields cannot be found in the layout.
		ViewUtils.inject(this);
		
		if(shceduleListEntity==null){
			imageview_split_delete.setVisibility(View.GONE);
			linearlayout_delete.setVisibility(View.GONE);
			addFlag=true;
		}
		
		if(shceduleListEntity instanceof ScheduleListEntity_NewReminder){
			//不是编辑，是新建闹钟，先不向服务器提交
			imageview_split_delete.setVisibility(View.GONE);
			linearlayout_delete.setVisibility(View.GONE);
			addFlag=true;
		}
		// Runs after the mode checks, so a null entity is replaced only here and the title already
		// reflects addFlag.
		updateData();
		Globe.containers.add(this);
		
		
	}
	
	
	
	public ScheduleListEntity getShceduleListEntity() {
		return shceduleListEntity;
	}



	public void setShceduleListEntity(ScheduleListEntity shceduleListEntity) {
		this.shceduleListEntity = shceduleListEntity;
	}



	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {
		this.finish();
	}



	/**
	 * Save has three outcomes. A valid new reminder is handed to the builder activity and the
	 * screen closes. Any other new entry goes to DoRequestAddSchedule, and an existing entry goes
	 * to DoRequestEditSchedule. A null extra was already replaced by a plain ScheduleListEntity,
	 * so it always takes the add-request path.
	 */
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		//直接保存并退出
		if(addFlag){//如果是新建日程的话，则是提交到服务器
		if(shceduleListEntity instanceof ScheduleListEntity_NewReminder){
			//日程提醒，保存数据即可
			if(checkForm()){
				// getInstance can return null; the reminder is then not handed over, but the
				// screen still closes.
				if(IFlyTek_NewBuildReminder_Activity.getInstance()!=null){
					IFlyTek_NewBuildReminder_Activity.getInstance().setShceduleListEntity((ScheduleListEntity_NewReminder) shceduleListEntity);
				}
				this.finish();
			}
		}else{
			
			DoRequestAddSchedule();
		}
		}else{//编辑日程
			DoRequestEditSchedule();
		}
	}



	/**
	 * Every popup is anchored to the top line view.
	 */
	@OnClick(R.id.linearlayout_week)
	public void onOnWeekClick(View v) {
		showWeekPopupWindow(findViewById(R.id.imageview_topline));
	}


	@OnClick(R.id.linearlayout_date_and_time)
	public void onOnDateAndTimeClick(View v) {
		showDateTimePopupWindow(findViewById(R.id.imageview_topline));
	}
	
	
	@OnClick(R.id.linearlayout_time)
	public void onOnTimeClick(View v) {
		showTimePopupWindow(findViewById(R.id.imageview_topline));
	}
	
	@OnClick(R.id.linearlayout_content)
	public void onOnContentClick(View v) {
		showContentPopupWindow(findViewById(R.id.imageview_topline));
	}
	
	@OnClick(R.id.linearlayout_delete)
	public void onMyDeleteClick(View v) {
		showConfirmPopupWindow(findViewById(R.id.imageview_topline));
	}
	
	
	public View getTopLineView() {
		return findViewById(R.id.imageview_topline);
	}
	/**
	 * 创建PopupWindow
	 */
	protected void showWeekPopupWindow(View view) {
		//创建PopupWindow对象
		
		boolean[] selFlag=StringUtils.getWeekSelFlag(shceduleListEntity.getScheduleweek());
		
		// selFlag is built by StringUtils.getWeekSelFlag from the stored week value, so the popup
		// opens with the current days ticked; onWeekClick encodes the result back.
		IflyTek_WeekPopupWindow menuWindow = new IflyTek_WeekPopupWindow(this,selFlag);
		menuWindow.setOnWeekPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}


	protected void showDateTimePopupWindow(View view) {
		//创建PopupWindow对象
		Log.d(tag, "timestr:"+shceduleListEntity.getScheduletime());
		// When DateUtil returns null, the else branch opens the popup at the current moment
		// instead.
		Date mydate=DateUtil.getDateFromString(shceduleListEntity.getScheduletime());
		IflyTek_DateAndTimePopupWindow menuWindow;
		if(mydate!=null){
			Log.d(tag, "timestrbbbbbbb");
			Log.d(tag, "getYear:"+mydate.getYear());
			Log.d(tag, "getMonth:"+mydate.getMonth());
			Log.d(tag, "getDate:"+mydate.getDate());
			Log.d(tag, "getHours:"+mydate.getHours());
			Log.d(tag, "getMinutes:"+mydate.getMinutes());
			Log.d(tag, "getSeconds:"+mydate.getSeconds());
			
			// Date.getYear counts from 1900, so 1900 is added to pass a full year; getMonth is
			// zero-based and is passed unchanged.
			menuWindow = new IflyTek_DateAndTimePopupWindow(this, mydate.getYear()+1900, mydate.getMonth(), mydate.getDate(), mydate.getHours(), mydate.getMinutes(),mydate.getSeconds());
			
		}else{
			Log.d(tag, "timestraaaaaa");
			Date mydate2=new Date();
			
			menuWindow = new IflyTek_DateAndTimePopupWindow(this, mydate2.getYear()+1900, mydate2.getMonth(), mydate2.getDate(), mydate2.getHours(), mydate2.getMinutes(),mydate2.getSeconds());
			
		}
		menuWindow.setOnDateTimePopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

	@Override
	public void onDateTimeClick(Date date) {
		// Produces the full 19-character date-and-time text, which meets checkForm's minimum of 8
		// characters for one-time entries.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String timeStr=format.format(date);  
		String timeStr2=StringUtils.getStringValueEx(timeStr);
		textview_date_and_time.setText(StringUtils.getStringValueEx(timeStr));
		shceduleListEntity.setScheduletime(timeStr2);
		// updateData writes the time into the date-and-time view only while repeat is off, the
		// only mode in which this row is visible.
		updateData();
	}
	
	
	protected void showTimePopupWindow(View view) {
		//创建PopupWindow对象
		Log.d(tag, "timestrxx:"+shceduleListEntity.getScheduletime());
		// Uses the same parse-or-now fallback as the date-and-time popup, but passes only hours,
		// minutes and seconds.
		Date mydate=DateUtil.getDateFromString(shceduleListEntity.getScheduletime());
		IflyTek_TimePopupWindow menuWindow;
		if(mydate!=null){
			
			Log.d(tag, "getHours:"+mydate.getHours());
			Log.d(tag, "getMinutes:"+mydate.getMinutes());
			Log.d(tag, "getSeconds:"+mydate.getSeconds());
			menuWindow = new IflyTek_TimePopupWindow(this, mydate.getHours(), mydate.getMinutes(),mydate.getSeconds());
		}else{
			Log.d(tag, "timestr2222:");
			Date mydate2=new Date();
			menuWindow = new IflyTek_TimePopupWindow(this, mydate2.getHours(), mydate2.getMinutes(), mydate2.getSeconds());
		}
		menuWindow.setOnTimePopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}
	
	
	/**
	 * Maximum number of UTF-16 chars allowed in the content. It is passed to the content popup and
	 * enforced again in checkForm.
	 */
	private static final int ContentLimitLength = 30;
	
	protected void showContentPopupWindow(View view) {
		//创建PopupWindow对象
		IflyTek_ContentPopupWindow menuWindow = new IflyTek_ContentPopupWindow(this,shceduleListEntity.getSchedulecontent(),ContentLimitLength);
		menuWindow.setOnContentPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}




	/**
	 * Stores a time-only value such as 08:05:00, 8 characters, in the same scheduletime field the
	 * date-and-time row uses. This matches checkForm's limit of 8 for repeating entries.
	 */
	@Override
	public void onTimeClick(Date date) {
		//onTimeClick
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");  
		String timeStr=format.format(date);  
		String timeStr2=StringUtils.getStringValueEx(timeStr);
		textview_time.setText(timeStr2);
		shceduleListEntity.setScheduletime(timeStr2);
		//更新
		updateData();
	}


	/**
	 * Packs the seven flags into bits 1 to 7. Shift binds looser than addition, so index i sets
	 * bit i+1 and bit 0 stays clear. With flags 0 and 2 selected the value is 2|8 = 10. No
	 * selection gives 0, which checkForm rejects for repeating entries.
	 */
	@Override
	public void onWeekClick(View view, boolean[] weekSelFlag) {
		int weektemp=0;
		int data=1;
		for(int i=0;i<7;i++){
			if(weekSelFlag[i]){
				weektemp=weektemp|(data<<i+1);
			}
		}
		shceduleListEntity.setScheduleweek(weektemp);
		//更新
		updateData();
		
	}


	@Override
	public void onContentClick(View view, String sContent) {
		// Turns ASCII comma, period and semicolon into their Chinese full-width forms and drops
		// double quotes before storing. updateData then shows the converted text.
		String content=sContent.replace(',','，');
		content=content.replace('.','。');
		content=content.replace(';','；');
		content=content.replace("\"","");
		shceduleListEntity.setSchedulecontent(content);
		//更新
		updateData();
	}

	protected void showConfirmPopupWindow(View view) {
		//创建PopupWindow对象
		IflyTek_ConfirmPopupWindow menuWindow = new IflyTek_ConfirmPopupWindow(this);
		menuWindow.setOnConfirmPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}



	@Override
	public void onConfirmClick(View view) {
		// Only the popup's finish button starts deletion; any other view id leaves the entry
		// unchanged.
		if(view.getId()==R.id.relativelayout_finish){
			//删除日程
			DoRequestDelSchedule();
		}
	}
	
	/**
	 * Switches between repeating and one-time modes. The entity keeps a single time field, so
	 * switching copies the text of the row that becomes active into it: off takes the
	 * date-and-time view and on takes the time view. Only visibility is refreshed afterwards, so
	 * neither text view is overwritten.
	 */
	@OnClick(R.id.linearlayout_repeat)
	public void onRepeatClick(View v) {
		if(shceduleListEntity.getSchedulerepeat()==1){
			imageview_repeat.setImageResource(R.drawable.iflytek_btn_s_off);
			shceduleListEntity.setSchedulerepeat(0);
			shceduleListEntity.setScheduletime(textview_date_and_time.getText().toString());
			Log.d(tag, "onRepeatClick off");
		}
		else{
			imageview_repeat.setImageResource(R.drawable.iflytek_btn_s_on);
			shceduleListEntity.setSchedulerepeat(1);
			shceduleListEntity.setScheduletime(textview_time.getText().toString());
			Log.d(tag, "onRepeatClick on");
		}
		updateViews();
		
	}
	
	
	/**
	 * Redraws every view from the entity and is the only place that creates the entity when it is
	 * null, so it must run once in onCreate before any popup opens.
	 */
	private void updateData(){
		if(shceduleListEntity==null){
			shceduleListEntity=new ScheduleListEntity();
		}
		updateViews();
		if(addFlag){
		textview_title.setText("添加日程");
		}else{
		textview_title.setText("编辑日程");
		}
		
		
		imageview_repeat.setImageResource(shceduleListEntity.getSchedulerepeat()==1?R.drawable.iflytek_btn_s_on:R.drawable.iflytek_btn_s_off);
		
		textview_week.setText(StringUtils.getStringValueEx(shceduleListEntity.getWeekFormatString()));
		// The time goes into only one of the two views depending on repeat. The other view keeps
		// its earlier text, which onRepeatClick reads when the mode is switched.
		if(shceduleListEntity.getSchedulerepeat()==1){
			textview_time.setText(StringUtils.getStringValueEx(shceduleListEntity.getScheduletime()));
		}else{
			textview_date_and_time.setText(StringUtils.getStringValueEx(shceduleListEntity.getScheduletime()));
		}
		textview_content.setText(StringUtils.getStringValueEx(shceduleListEntity.getSchedulecontent()));
		
		
		// While the time view still shows the literal text hh:mm:ss, it is filled with the current
		// time. Only the view changes; the entity keeps its time until the user picks one or
		// toggles repeat.
		if("hh:mm:ss".equals(textview_time.getText().toString())){
			Date currentTime = new Date();    
	        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");    
	        String dateString = formatter.format(currentTime.getTime()); 
			textview_time.setText(dateString);
		}
	}
	
	/**
	 * Shows either the date-and-time row when repeat is off, or the week and time rows when it is
	 * on, never both.
	 */
	private void updateViews(){
		if(shceduleListEntity.getSchedulerepeat()==1){
			imageview_date_and_time.setVisibility(View.GONE);
			linearlayout_date_and_time.setVisibility(View.GONE);
			
			imageview_week.setVisibility(View.VISIBLE);
			linearlayout_week.setVisibility(View.VISIBLE);
			
			imageview_time.setVisibility(View.VISIBLE);
			linearlayout_time.setVisibility(View.VISIBLE);
		}
		else{
			imageview_date_and_time.setVisibility(View.VISIBLE);
			linearlayout_date_and_time.setVisibility(View.VISIBLE);
			
			imageview_week.setVisibility(View.GONE);
			linearlayout_week.setVisibility(View.GONE);
			
			imageview_time.setVisibility(View.GONE);
			linearlayout_time.setVisibility(View.GONE);
		}
	}
	
	
	//添加日程
	private void DoRequestAddSchedule(){
		// checkForm must pass first. It also rewrites commas in the content view, so the content
		// sent below is that rewritten view text, not the entity's copy.
		if(checkForm()){
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_EditSchedule_Activity.this).getUserid());
			// checkForm has just found IFlyTek_Main_Activity and its default watch to be non-null.
			params.addBodyParameter("watchId", ""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
			params.addBodyParameter("token", "");
			params.addBodyParameter("schedulerepeat", ""+shceduleListEntity.getSchedulerepeat());
			params.addBodyParameter("schedulecontent", ""+textview_content.getText());
			params.addBodyParameter("scheduletime", ""+shceduleListEntity.getScheduletime());
			params.addBodyParameter("scheduleweek", ""+shceduleListEntity.getScheduleweek());
			Log.d(tag, "schedulerepeat:"+shceduleListEntity.getSchedulerepeat());
			Log.d(tag, "schedulecontent:"+textview_content.getText());
			Log.d(tag, "scheduletime:"+shceduleListEntity.getScheduletime());
			Log.d(tag, "scheduleweek:"+shceduleListEntity.getScheduleweek());
			// Progress shows in onStart and hides in both onSuccess and onFailure. Only status 200
			// counts as success; then an add event is posted on the app bus and the screen closes.
			// A null response, another status or a failure leaves the form open with a failure
			// toast.
			App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://schedule-api.example/v1/device/addchedule.gz",params, new MyRequestCallBack<String>(){

				@Override
				public void onStart() {
					showProgress();
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideProgress();
					String resallStr="添加日程失败";
					if(responseInfo==null){
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
						return;
					}
					
					if(responseInfo.statusCode!=200){
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
					}else{
						resallStr="添加日程成功";
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
						ScheduleListEntity_Add event=new ScheduleListEntity_Add("ScheduleListEntity_Add",1);
						App.getInstance().getmBus().post(event);
						IFlyTek_EditSchedule_Activity.this.finish();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					T.showShort(IFlyTek_EditSchedule_Activity.this, "添加日程失败");
					hideProgress();
				}});
		}
	}
	
	//编辑日程
	private void DoRequestEditSchedule(){
		// Same flow as adding, but the request also sends scheduleid and schedulestatus from the
		// entity, and a success posts an edit event instead.
		if(checkForm()){
			Log.d(tag, "scheduletime:"+shceduleListEntity.getScheduletime());
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_EditSchedule_Activity.this).getUserid());
			params.addBodyParameter("watchId", ""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
			params.addBodyParameter("scheduleid", ""+shceduleListEntity.getScheduleid());
			params.addBodyParameter("token", "");
			
			params.addBodyParameter("schedulerepeat", ""+shceduleListEntity.getSchedulerepeat());
			params.addBodyParameter("schedulecontent", ""+textview_content.getText());
			
			params.addBodyParameter("scheduletime", ""+shceduleListEntity.getScheduletime());
			params.addBodyParameter("scheduleweek", ""+shceduleListEntity.getScheduleweek());
			params.addBodyParameter("schedulestatus", ""+shceduleListEntity.getSchedulestatus());
			
			App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://schedule-api.example/v1/device/editchedule.gz",params, new MyRequestCallBack<String>(){

				@Override
				public void onStart() {
					showProgress();
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideProgress();
					String resallStr="编辑日程失败";
					if(responseInfo==null){
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
						return;
					}
					
					if(responseInfo.statusCode!=200){
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
					}else{
						resallStr="编辑日程成功";
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
						ScheduleListEntity_Edit event=new ScheduleListEntity_Edit("ScheduleListEntity_Edit",1);
						App.getInstance().getmBus().post(event);
						IFlyTek_EditSchedule_Activity.this.finish();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					hideProgress();
					T.showShort(IFlyTek_EditSchedule_Activity.this, "编辑日程失败");
				}});
		}
	}
	
	//删除日程
	private void DoRequestDelSchedule(){
		// Deletion skips checkForm and only needs the main activity, its default watch and the
		// entity. If any of them is missing, nothing is sent and no message is shown.
		if(IFlyTek_Main_Activity.getInstance()!=null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()!=null&& shceduleListEntity!=null){
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_EditSchedule_Activity.this).getUserid());
			params.addBodyParameter("watchId", ""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
			params.addBodyParameter("scheduleid", ""+shceduleListEntity.getScheduleid());
			params.addBodyParameter("token", "");
			
			// A 200 response posts a delete event on the app bus and closes the screen; any other
			// outcome keeps it open with a failure toast.
			App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://schedule-api.example/v1/device/delschedule.gz",params, new MyRequestCallBack<String>(){

				@Override
				public void onStart() {
					showProgress();
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					hideProgress();
					String resallStr="删除日程失败";
					if(responseInfo==null){
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
						return;
					}
					
					if(responseInfo.statusCode!=200){
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
					}else{
						resallStr="删除日程成功";
						T.showShort(IFlyTek_EditSchedule_Activity.this, resallStr);
						ScheduleListEntity_Delete event=new ScheduleListEntity_Delete("ScheduleListEntity_Delete",1);
						App.getInstance().getmBus().post(event);
						IFlyTek_EditSchedule_Activity.this.finish();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					hideProgress();
					T.showShort(IFlyTek_EditSchedule_Activity.this, "删除日程失败");
				}});
		}
	}
	
	//检测表格数据
	private boolean checkForm(){
		// A missing main activity, default watch or entity fails the check silently, with no
		// toast.
		if(IFlyTek_Main_Activity.getInstance()!=null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()!=null&& shceduleListEntity!=null){}else{
			return false;
		}
		if(StringUtils.isBlank(shceduleListEntity.getScheduletime())){
			T.showShort(IFlyTek_EditSchedule_Activity.this, "亲，您还没有选择日期哦");
			return false;
		}
		if(shceduleListEntity.getSchedulerepeat()==1){
			if(shceduleListEntity.getScheduleweek()==0){
				T.showShort(IFlyTek_EditSchedule_Activity.this, "亲，您还没有选择重复日期哦");
				return false;
			}
			
			//时间格式检查
			if(shceduleListEntity.getScheduletime().length()>8){
				// Repeating entries hold only a time of day, so anything over 8 characters, such
				// as a full date-and-time, is refused.
				T.showShort(IFlyTek_EditSchedule_Activity.this, "日程时间格式不合法（例 11:12:12）!");
				return false;
			}
		}else{
			//时间格式检查
			if(shceduleListEntity.getScheduletime().length()<8){
				// One-time entries need at least 8 characters. This checks length only, so a bare
				// HH:mm:ss also passes.
				T.showShort(IFlyTek_EditSchedule_Activity.this, "日程时间格式不合法（例 2015-06-03 11:12:12）!");
				return false;
			}
		}
		
		
		if(StringUtils.isBlank(""+textview_content.getText())){
			T.showShort(IFlyTek_EditSchedule_Activity.this, "亲，您还没有编辑内容哦");
			return false;
		}else{
    		// The commas are replaced in the view itself, so the request reads the rewritten text.
    		// The replacement swaps one char for one char, so the count below does not change.
    		String aStrMessage=textview_content.getText().toString().replace(",", "，");
    		textview_content.setText(aStrMessage);
    		char[] data = textview_content.getText().toString().toCharArray();
    		Log.d(tag, "data lenth:"+data.length);
    		// Counts UTF-16 chars, so each Chinese character counts as 1, and content of 31 or
    		// more is refused.
    		if (data.length > ContentLimitLength) {  
		        String content = "日程内容最多 " + String.format("%d", ContentLimitLength) + " 个字";  
		        T.showShort(IFlyTek_EditSchedule_Activity.this, content);
		        return false;
    		}
    	}
		return true;
	}
}
