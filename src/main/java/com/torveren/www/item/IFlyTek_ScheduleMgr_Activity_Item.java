/*
 * Shows one schedule as a list row and lets the user switch it on or off from the row's flag icon.
 * setContent stores the entity and fills the time, an optional weekday line, the nickname-prefixed
 * content and the flag icon. The click handler reads that same stored entity to pick the opposite
 * status and posts it to the server. Only a 200 response makes the callback write the new status
 * into the entity, redraw the icon and hand the entity to the owning activity, so setContent must
 * run before the icon is clicked.
 */
package com.torveren.www.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.act.IFlyTek_ScheduleMgr_Activity;
import com.torveren.www.bean.ScheduleListEntity;

public class IFlyTek_ScheduleMgr_Activity_Item extends LinearLayout
{
    private String tag = IFlyTek_ScheduleMgr_Activity_Item.class.getSimpleName();
    private IFlyTek_ScheduleMgr_Activity context = null;
    /**
     * Entity bound by the last setContent; the click handler, the request and its callback all
     * read it, and the callback changes its status.
     */
    private ScheduleListEntity content = null;

	@ViewInject(R.id.textview_time)
	private TextView textview_time;
	@ViewInject(R.id.textview_des_1)
	private TextView textview_des_1;
	@ViewInject(R.id.textview_des_2)
	private TextView textview_des_2;
	@ViewInject(R.id.imageview_flag)
	private ImageView imageview_flag;

    public IFlyTek_ScheduleMgr_Activity_Item(IFlyTek_ScheduleMgr_Activity context)
    {
        super(context);
        this.context = context;
        init();
    }

    private void init()
    {
        LayoutInflater layouter = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this row as root attaches the layout to it, and inject then binds the
		// annotated fields and the click handler; the fields stay null until this runs.
		View v = layouter.inflate(R.layout.iflytek_activity_schedulemgr_item,this);
		ViewUtils.inject(this, v);
    }
	
	@OnClick(R.id.imageview_flag)
	public void onImageFlagClick(View v)
	{
		// Status 1 counts as on and any other value as off, so 1 requests 0, while 0 (or any other
		// value, e.g. 2) requests 1.
		if(content.getSchedulestatus() == 1){
			DoRequestOperateSchedule(0);
		}
		else{
			DoRequestOperateSchedule(1);
		}
	}
    
    public void setContent(ScheduleListEntity obj)
    {
		content = obj;
        if(content != null){
            textview_time.setText(StringUtils.getStringValueEx(content.getScheduletime()));
			// Only a repeat flag of exactly 1 shows the weekday line; otherwise the line is hidden
			// so a reused row keeps no earlier schedule's text.
			if(content.getSchedulerepeat() == 1){
				textview_des_1.setText("[重复]  " + content.getWeekFormatString());
				textview_des_1.setVisibility(View.VISIBLE);
			}
			else{
				textview_des_1.setVisibility(View.GONE);
			}
			textview_des_2.setText(obj.GET_NICK_NAME() + ":" + StringUtils.getStringValueEx(content.getSchedulecontent()));
			updateOperaScheduleFlag();
        }
    }
	
	private void updateOperaScheduleFlag()
	{
		if(content.getSchedulestatus() == 1){
			imageview_flag.setImageResource(R.drawable.iflytek_btn_s_on);
		}
		else{
			imageview_flag.setImageResource(R.drawable.iflytek_btn_s_off);
		}
	}
	
	
	private void DoRequestOperateSchedule(final int schedulestatus)
	{
		// Without a default watch or a bound entity nothing is sent and no progress appears, so
		// the tap has no visible effect.
		if(IFlyTek_Main_Activity.getInstance() != null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null && content != null){
			String url = "http://device-api.example/v1/device/operatechedule.gz";
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", App.getInstance().getLoginResult(context).getUserid());
			params.addBodyParameter("watchId", ""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
			params.addBodyParameter("scheduleid", ""+content.getScheduleid());
			params.addBodyParameter("token", "");
			// This is the requested status, not the current one; it is final so the callback can
			// store it after success.
			params.addBodyParameter("schedulestatus", ""+schedulestatus);		
			
			App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
	                url,
	                params,
	                new MyRequestCallBack<String>() {
						
	                    @Override
	                    public void onStart() {
	                        context.showProgress();
	                    }
	
	                    @Override
	                    public void onLoading(long total, long current, boolean isUploading) {
	                    }
	
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	context.hideProgress();
	                    	// The entity and icon change only on a 200 response; any other code
	                    	// just hides the progress and leaves the row as it was, with no
	                    	// message.
	                    	if(responseInfo != null && responseInfo.statusCode == 200){
								content.setSchedulestatus(schedulestatus);
								updateOperaScheduleFlag();
								context.updateItem_status(content);
	                    	}
	                    }
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                        super.onFailure(error, msg);
	                        context.hideProgress();
							// The entity is left untouched here, so the icon keeps showing the old
							// status while a short toast reports the failure.
							T.showShort(context, "日程切换失败");
	                    }
	            });
		}
	}
}
