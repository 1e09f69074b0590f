/*
 * Lets the user pick one of three watch alert modes and sends the choice to the server. onClick
 * first forwards the tapped view to OnWatchTipWayPopupWindowClickListener and closes the popup.
 * For the three option rows it then posts alertmode 1, 2 or 3 through RequestEditAlertmode. The
 * request takes the user id from App's login result and the watch id from IFlyTek_Main_Activity's
 * default watch, so both must be available when an option is tapped. Server outcomes appear only
 * as short toasts on the owning IFlyTek_Watchsetup_Activity, after the popup has already closed.
 */
package com.torveren.www.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.act.IFlyTek_Watchsetup_Activity;

public class IflyTek_WatchTipWayPopupWindow extends PopupWindow implements
		View.OnClickListener {

	private String tag = IflyTek_WatchTipWayPopupWindow.class.getSimpleName();

	private View mMenuView;
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	private LinearLayout linearlayout_jy;
	private LinearLayout linearlayout_zd;
	private LinearLayout linearlayout_zdxl;
	private OnWatchTipWayPopupWindowClickListener mWatchTipWayClickListener = null;
	
	/**
	 * Typed as the watch setup activity rather than any Activity; it serves as the Context for the
	 * toasts and for the login lookup.
	 */
	private IFlyTek_Watchsetup_Activity context;

	public IflyTek_WatchTipWayPopupWindow(IFlyTek_Watchsetup_Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_watchtipway, null);

		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		this.imagebutton_left = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_left);
		this.imagebutton_right = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_right);
		this.linearlayout_jy = (LinearLayout) mMenuView
				.findViewById(R.id.linearlayout_jy);
		this.linearlayout_zd = (LinearLayout) mMenuView
				.findViewById(R.id.linearlayout_zd);
		this.linearlayout_zdxl = (LinearLayout) mMenuView
				.findViewById(R.id.linearlayout_zdxl);

		
		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		linearlayout_jy.setOnClickListener(this);
		linearlayout_zd.setOnClickListener(this);
		linearlayout_zdxl.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Touches that no child handled end here and are consumed by returning true, so empty
			// areas of the screen do not react.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				event.getAction();
				return true;
			}
		});
	}

	public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
		mMenuView.setOnClickListener(itemsOnClick);
	}

	private void selectedCallback(View view) {
		if (mWatchTipWayClickListener != null) {
			mWatchTipWayClickListener.onWatchTipWayClick(view);
		}
	}

	public void showPopup(View v) {
		// 显示窗口
		this.showAsDropDown(v); // 设置layout在PopupWindow中显示的位置
		this.update();
	}

	public void setOnWatchTipWayPopupWindowClickListener(
			OnWatchTipWayPopupWindowClickListener listener) {
		this.mWatchTipWayClickListener = listener;
	}
	public interface OnWatchTipWayPopupWindowClickListener{
		
		public void onWatchTipWayClick(View v);

			
	}

	@Override
	public void onClick(View v) {
		// Runs for every wired view before the branches, so the listener is told about a cancel
		// tap too. The popup is closed before any request starts.
		selectedCallback(v);
		dismiss();
		if (imagebutton_left == v) {
			dismiss();
		} else if (linearlayout_jy == v) {
			// Option rows map to modes in order: linearlayout_jy sends 1, linearlayout_zd sends 2
			// and linearlayout_zdxl sends 3. imagebutton_right and the root match no branch and
			// send nothing.
			RequestEditAlertmode(1);
		} else if (linearlayout_zd == v) {
			RequestEditAlertmode(2);
		} else if (linearlayout_zdxl == v) {
			RequestEditAlertmode(3);
		}
	}
	/**
	 * Builds the POST body parameters and sends them on App's shared HTTP client. The callback
	 * methods run later, after onClick has returned.
	 */
	private void RequestEditAlertmode(int alertmode) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("userid", App.getInstance().getLoginResult(context)
				.getUserid());
		// Appending "" turns the watch id into a string so it can be added as a body parameter.
		rp.addBodyParameter("watchId", IFlyTek_Main_Activity.getInstance()
				.getDefaultWatchEntity().getWatchId()
				+ "");
		rp.addBodyParameter("alertmode", alertmode + "");
		rp.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
				"http://api.example/v1/device/editAlertmode.gz", rp,
				new MyRequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null response counts as failure and shows the same toast as an HTTP
						// error.
						if (responseInfo == null) {
							T.showShort(context, "提醒方式切换失败");
						} else {
							// Only status 200 counts as success; any other code, such as 500,
							// shows the failure toast.
							switch (responseInfo.statusCode) {
							case 200:
								dismiss();
								break;

							default:
								T.showShort(context, "提醒方式切换失败");
								break;
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The superclass handling runs first; then the message is logged under
						// this class's simple name before the toast is shown.
						super.onFailure(error, msg);
						Log.d(tag, "onFailure,msg" + msg);
						T.showShort(context, "提醒方式切换失败");
					}

				});
	}
}
