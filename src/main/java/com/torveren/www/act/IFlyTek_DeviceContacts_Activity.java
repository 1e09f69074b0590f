/*
 * Shows the contact list stored for the main screen's default watch and saves local changes back
 * to it. DoRequestGetCardNumber posts to the server and sorts the returned cards into three capped
 * lists by card type (SOS 1, call 2, monitor 3). totalRefresh merges those lists by name into
 * totalArray with a combined flag, then rebuilds one row per name in Chinese collation order.
 * Tapping a row or the add button starts IFlyTek_EditDeviceContacts_Activity; onRestart then reads
 * that screen's static result fields to add, move, edit or delete entries in the typed lists
 * before refreshing again. DoRequestAddCardNumberAll expands each merged row back into one or two
 * typed entries and posts them all, and the event bus handler reloads the list whenever a card
 * add, edit or delete event arrives.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eventbus.Event;
import com.eventbus.GetCardNumberEntity_Add;
import com.eventbus.GetCardNumberEntity_Delete;
import com.eventbus.GetCardNumberEntity_Edit;
import com.eventbus.MainEvent_GroupUpdate;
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
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.GetCardNumberEntity;
import com.torveren.www.item.IFlyTek_DeviceContacts_Activity_Item;
import com.torveren.www.popup.IflyTek_ConfirmPopupWindow;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * The activity is itself the confirm popup's listener, so the popup built in
 * showConfirmPopupWindow reports its button clicks to onConfirmClick.
 */
public class IFlyTek_DeviceContacts_Activity extends Iflytek_BaseActivity
		implements IflyTek_ConfirmPopupWindow.OnConfirmPopupWindowClickListener {

	@ViewInject(R.id.imagebutton_left)
	private ImageView imagebutton_left;
	@ViewInject(R.id.linearlayout_number)
	private LinearLayout linearlayout_number;
	@ViewInject(R.id.imagebutton_right)
	private ImageView imagebutton_right;
	private String tag = IFlyTek_DeviceContacts_Activity.class.getSimpleName();
	/**
	 * Read once when the instance is built, before onCreate runs. The value "0" makes the screen
	 * view-only: onCreate hides the save and add buttons, and the add and row handlers show
	 * strWarning instead of opening the editor.
	 */
	private String owner = IFlyTek_Main_Activity.getInstance() == null
			|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null ? null
			: IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getOwner();
	private String strWarning = "您只有查看权限!";
	/**
	 * Card type codes as carried in cardtype. A merged row's flag is the sum of the types it
	 * appears under, so 4 means SOS plus monitor and 5 means call plus monitor.
	 */
	private final static int CARD_TYPE_SOS = 1;
	private final static int CARD_TYPE_CALL = 2;
	private final static int CARD_TYPE_MONITOR = 3;
	/**
	 * One merged entry per distinct name, rebuilt by totalRefresh. Only the first total slots are
	 * meaningful. flag[j] pairs with totalArray[j], but cardName is sorted after it is built and
	 * no longer lines up with it.
	 */
	private GetCardNumberEntity[] totalArray = new GetCardNumberEntity[TOTAL_COUNT];
	private @ViewInject(R.id.imageview_add)
	ImageView imageview_add;
	/**
	 * Combined type of totalArray[j]. Only totalRefresh rewrites it, so during onRestart it still
	 * describes the lists as they were before the editor's change.
	 */
	private int[] flag = new int[30];
	/**
	 * Per-type caps. Their sum, TOTAL_COUNT, is 30, which is why result, flag and cardName all
	 * have 30 slots.
	 */
	private static int SOS_COUNT = 5;
	private static int CALL_COUNT = 20;
	private static int MONITOR_COUNT = 5;
	private static int TOTAL_COUNT = SOS_COUNT + CALL_COUNT + MONITOR_COUNT;
	private GetCardNumberEntity[] sosArray = new GetCardNumberEntity[SOS_COUNT];
	private GetCardNumberEntity[] callArray = new GetCardNumberEntity[CALL_COUNT];
	private GetCardNumberEntity[] monitorArray = new GetCardNumberEntity[MONITOR_COUNT];
	/**
	 * Names of the merged rows, sorted in place by totalRefresh. Unused slots hold empty strings,
	 * which sort first, so row r of the list shows cardName[30 - total + r].
	 */
	private String[] cardName = new String[30];
	/**
	 * total is the number of merged rows in totalArray; totalIndex is the append cursor used while
	 * rebuilding them.
	 */
	private int totalIndex = 0;
	private int total = 0;
	/**
	 * The Index fields are append cursors used only while parsing a server response. The Total
	 * fields are the live sizes of sosArray, callArray and monitorArray, and every add, delete and
	 * edit uses them.
	 */
	private int sosIndex = 0;
	private int sosTotal = 0;
	private int callIndex = 0;
	private int callTotal = 0;
	private int monitorIndex = 0;
	private int monitorTotal = 0;
	private int addOrEditNumber = 0; // 0 初始状态 1 add 2 edit
	private static final int OPERATE_TYPE_DEFAULT = 0;
	private static final int OPERATE_TYPE_ADD = 1;
	private static final int OPERATE_TYPE_EDIT = 2;
	/**
	 * Slot in totalArray of the row being edited, or -1. The delete and edit helpers find their
	 * target by this row's name, so it must stay valid until totalRefresh runs.
	 */
	private int editIndex = -1;
	/**
	 * Combined type the editor returned for the entry, using the same codes 1 to 5 as flag.
	 */
	private int editFlag = 0;
	/**
	 * Set once a local change has been applied but not yet saved; the back button then asks before
	 * leaving.
	 */
	private boolean needSave = false;
	/**
	 * True while the screen is paused or stopped and while a save request is in flight. The save
	 * button does nothing while it is set, so a second tap cannot send a second save.
	 */
	private boolean syncNumber = false;
	private boolean hasGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brought back without the main screen or its watch (the process was killed): nothing to show.
		if (IFlyTek_Main_Activity.getInstance() == null
				|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			finish();
			return;
		}
		setContentView(R.layout.iflytek_activity_devicecontacts);
		ViewUtils.inject(this);
		// The save button stays inert until a fetch succeeds; saving before then would post a
		// totalnum of 0.
		imagebutton_right.setClickable(false);

		// Starts from an empty state. Rows appear only after the asynchronous fetch below
		// completes, so total still reads 0 in the logs that follow it.
		totalIndex = 0;
		total = 0;
		sosIndex = 0;
		sosTotal = 0;
		callIndex = 0;
		callTotal = 0;
		monitorIndex = 0;
		monitorTotal = 0;
		addOrEditNumber = 0;
		editIndex = -1;
		for (int i = 0; i < 30; i++) {
			flag[i] = 0;
			cardName[i] = "";
		}
		syncNumber = false;
		Log.d(tag, "syncNumber11111111:" + syncNumber);
		DoRequestGetCardNumber();
		Log.d("total", total + "");
		Log.d("sostotal", sosTotal + "");
		Log.d("oncreat", "oncrae");
		// Registers for the card events handled in onEventMainThread; onDestroy unregisters.
		App.getInstance().getmBus().register(this);
		Globe.containers.add(this);

		// View-only owners get no save or add button.
		if ("0".compareTo(owner) == 0) {
			imagebutton_right.setVisibility(View.INVISIBLE);
			imageview_add.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().getmBus().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the foreground re-enables the save button that onPause and onStop blocked.
		syncNumber = false;
		Log.d(tag, "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d(tag, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		syncNumber = true;
		Log.d(tag, "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Blocks saving while the screen is not in front; onResume clears it again.
		syncNumber = true;
		Log.d(tag, "onPause");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
			// Back goes through the left button's handler, so unsaved changes still prompt for
			// saving.
			imagebutton_left.performClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(tag, "onRestart");
		Log.d(tag, "addOrEditNumber:" + addOrEditNumber);
		Log.d(tag, "editIndex:" + editIndex);
		// Non-default only after this screen opened the editor from the add button or from a row.
		// The editor's static addNumberFlag must also be set; otherwise the editor was left
		// without a result and nothing changes.
		if (addOrEditNumber != OPERATE_TYPE_DEFAULT) {
			if (IFlyTek_EditDeviceContacts_Activity.addNumberFlag == true
					&& IFlyTek_EditDeviceContacts_Activity.addNumberFlag == true) {
				// Cleared at once so that a later restart, for example returning from another
				// screen, does not apply the same result twice.
				IFlyTek_EditDeviceContacts_Activity.addNumberFlag = false;
				needSave = true;
				// Copies the editor's static result into a fresh entity with the checked state
				// cleared, so the lists never share the editor's object.
				GetCardNumberEntity CardNumberEntity = new GetCardNumberEntity();
				CardNumberEntity
						.setCardid(IFlyTek_EditDeviceContacts_Activity.editCardNumberEntity
								.getCardid());
				CardNumberEntity
						.setCardname(IFlyTek_EditDeviceContacts_Activity.editCardNumberEntity
								.getCardname());
				CardNumberEntity
						.setCardnum(IFlyTek_EditDeviceContacts_Activity.editCardNumberEntity
								.getCardnum());
				CardNumberEntity
						.setCardshortnum(IFlyTek_EditDeviceContacts_Activity.editCardNumberEntity
								.getCardshortnum());
				CardNumberEntity
						.setCardtype(IFlyTek_EditDeviceContacts_Activity.editCardNumberEntity
								.getCardtype());
				CardNumberEntity.setCardIsChecked(0);
				// editFlag is the combined type chosen in the editor: 1 SOS, 2 call, 3 monitor, 4
				// SOS and monitor, 5 call and monitor.
				editFlag = IFlyTek_EditDeviceContacts_Activity.getInstance()
						.getFalg();
				// A new contact is appended to each list its combined type names. For 4, the same
				// entity goes into both SOS and monitor, and each helper makes its own copy.
				if (addOrEditNumber == OPERATE_TYPE_ADD) {

					if (editFlag == 1) {
						addSosNumber(CardNumberEntity);
					} else if (editFlag == 2) {
						addCallNumber(CardNumberEntity);
					} else if (editFlag == 3) {
						addMonitorNumber(CardNumberEntity);
					} else if (editFlag == 4) {
						addSosNumber(CardNumberEntity);
						addMonitorNumber(CardNumberEntity);
					} else if (editFlag == 5) {
						addCallNumber(CardNumberEntity);
						addMonitorNumber(CardNumberEntity);

					}

					for (int i = 0; i < sosTotal; i++) {
						Log.d("result", sosArray[i].getCardname() + "type:"
								+ sosArray[i].getCardtype());
					}
					for (int i = 0; i < callTotal; i++) {
						Log.d("result", callArray[i].getCardname() + "type:"
								+ callArray[i].getCardtype());
					}
					for (int i = 0; i < monitorTotal; i++) {
						Log.d("result", monitorArray[i].getCardname() + "type:"
								+ monitorArray[i].getCardtype());
					}

				} else if (addOrEditNumber == OPERATE_TYPE_EDIT) {
					// An edit is applied only when the row click handler located the row by name.
					if (editIndex >= 0) {
						Log.d("changeeditIndex", "" + editIndex);
						// An entity with all four fields empty is treated as a delete. The name is
						// removed from each list covered by editFlag: SOS for 1 or 4, call for 2
						// or 5, monitor for 3 or more. For example, editFlag 5 deletes from call
						// and from monitor.
						if ("".equals(CardNumberEntity.getCardid())
								&& "".equals(CardNumberEntity.getCardname())
								&& "".equals(CardNumberEntity.getCardnum())
								&& "".equals(CardNumberEntity.getCardshortnum())) {
							Log.d("changeid", "changeid"
									+ CardNumberEntity.getCardid());
							Log.d("changeedit", editFlag + "");
							if (editFlag == 1
									|| editFlag == 4) {
								Log.d("change", "delsoshere");
								deleteSosNumber();
							}
							if (editFlag == 2
									|| editFlag == 5) {
								deleteCallNumber();
							}
							if (editFlag >= 3) {
								deleteMonitorNumber();
							}
						} else {
							Log.d("change", "editindex" + editIndex);
							Log.d("change", totalArray[editIndex].getCardname());
							Log.d("change", flag[editIndex] + "");
							Log.d("changeEditFlag", editFlag + "");
							Log.d("changeEditIndex", flag[editIndex] + "");
							for (int i = 0; i < total; i++) {
								Log.d("flag" + i, flag[i] + "");
							}
							// Otherwise the row moves from its old combined type flag[editIndex]
							// to editFlag. Lists in both types keep the entry and edit it in
							// place, lists only in the old type lose it, and lists only in the new
							// type gain it. For example, old 4 with new 2 deletes from monitor and
							// SOS and adds to call.
							if (editFlag == 1) {
								if (flag[editIndex] == 1) {
									editSosNumber(CardNumberEntity);
								} else if (flag[editIndex] == 2) {
									deleteCallNumber();
									addSosNumber(CardNumberEntity);
								} else if (flag[editIndex] == 3) {
									deleteMonitorNumber();
									addSosNumber(CardNumberEntity);
								} else if (flag[editIndex] == 4) {
									editSosNumber(CardNumberEntity);
									deleteMonitorNumber();
								} else if (flag[editIndex] == 5) {
									deleteCallNumber();
									deleteMonitorNumber();
									addSosNumber(CardNumberEntity);
								}
							} else if (editFlag == 2) {
								if (flag[editIndex] == 1) {
									deleteSosNumber();
									addCallNumber(CardNumberEntity);
								} else if (flag[editIndex] == 2) {
									editCallNumber(CardNumberEntity);
								} else if (flag[editIndex] == 3) {
									deleteMonitorNumber();
									addCallNumber(CardNumberEntity);

								} else if (flag[editIndex] == 4) {
									deleteMonitorNumber();
									deleteSosNumber();
									addCallNumber(CardNumberEntity);
								} else if (flag[editIndex] == 5) {
									deleteMonitorNumber();
									editCallNumber(CardNumberEntity);
								}

							} else if (editFlag == 3) {
								if (flag[editIndex] == 1) {
									deleteSosNumber();
									addMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 2) {
									deleteCallNumber();
									addMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 3) {
									editMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 4) {
									deleteSosNumber();
									editMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 5) {
									deleteCallNumber();
									editMonitorNumber(CardNumberEntity);

								}
							} else if (editFlag == 4) {
								// Going from monitor only (old 3) to SOS plus monitor adds an SOS
								// copy and edits the monitor copy in place.
								if (flag[editIndex] == 1) {
									editSosNumber(CardNumberEntity);
									addMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 2) {
									deleteCallNumber();
									addSosNumber(CardNumberEntity);
									addMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 3) {
									addSosNumber(CardNumberEntity);
									editMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 4) {
									editSosNumber(CardNumberEntity);
									editMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 5) {
									deleteCallNumber();
									addSosNumber(CardNumberEntity);
									editMonitorNumber(CardNumberEntity);

								}
							} else if (editFlag == 5) {
								if (flag[editIndex] == 1) {
									deleteSosNumber();
									addCallNumber(CardNumberEntity);
									addMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 2) {
									editCallNumber(CardNumberEntity);
									addMonitorNumber(CardNumberEntity);

								} else if (flag[editIndex] == 3) {
									addCallNumber(CardNumberEntity);
									editMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 4) {
									deleteSosNumber();
									addCallNumber(CardNumberEntity);
									editMonitorNumber(CardNumberEntity);
								} else if (flag[editIndex] == 5) {
									editCallNumber(CardNumberEntity);
									editMonitorNumber(CardNumberEntity);
								}
							}

						}

					}
				}
				// Runs last because every helper above finds its target by the old name in
				// totalArray[editIndex], and this rebuild replaces it.
				totalRefresh();
			}
		}
	}

	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {

		// With unsaved changes, the confirm popup decides between saving and leaving; otherwise
		// the screen closes.
		if (needSave) {
			showConfirmPopupWindow(findViewById(R.id.imageview_topline));
		} else {
			finish();
		}
	}

	protected void showConfirmPopupWindow(View view) {
		// The popup's confirm button reads "save to watch" and its other button "cancel";
		// onConfirmClick receives both.
		String finshText = "保存到手表";
		String cancelText = "取消";
		IflyTek_ConfirmPopupWindow menuWindow = new IflyTek_ConfirmPopupWindow(
				IFlyTek_DeviceContacts_Activity.this, finshText, cancelText);
		menuWindow
				.setOnConfirmPopupWindowClickListener(IFlyTek_DeviceContacts_Activity.this);
		menuWindow.showPopup(view);
	}

	@Override
	public void onConfirmClick(View v) {
		// Any click other than the finish layout discards the local changes by closing the screen.
		if (v.getId() == R.id.relativelayout_finish) {
			DoRequestAddCardNumberAll();
		} else {
			finish();
		}
	}

	/**
	 * Sets the main screen's new-contact marker when any call entry has a checked state of 1. SOS
	 * and monitor entries are not consulted.
	 */
	private void updateIsHaveNewContact() {
		// for red point
		boolean isHaveNewContact = false;
		for (int i = 0; i < callTotal; i++) {
			if (callArray[i].getCardIsChecked() == 1) {
				isHaveNewContact = true;
				break;
			}
		}
		Log.d(tag, "red dot : IFlyTek_DeviceContacts set isHaveNewContact"
				+ isHaveNewContact);
		IFlyTek_Main_Activity.getInstance().isHaveNewContact = isHaveNewContact;
	}

	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		Log.d(tag, "syncNumber 222222222:" + syncNumber);
		// Ignored while the screen is paused or a save is in flight.
		if (!syncNumber) {
			DoRequestAddCardNumberAll();
		}

	}

	@OnClick(R.id.imageview_add)
	public void onAddClick(View v) {
		if ("0".compareTo(owner) == 0) {
			T.showShort(this, strWarning);
			return;
		}

		// Adding is refused only when all three lists are full. If any list is below its cap, the
		// editor opens and receives the three counts.
		if (sosTotal == SOS_COUNT && callTotal == CALL_COUNT
				&& monitorTotal == MONITOR_COUNT) {
			T.showShort(this, "手表通讯录已达上限");
			return;
		}
		// Remembered so that onRestart treats the editor's result as a new contact.
		addOrEditNumber = OPERATE_TYPE_ADD;
		// The editor receives the current name and number of every merged row, in totalArray
		// order.
		String[] totalName = new String[total];
		String[] totalNumber = new String[total];
		for (int i = 0; i < total; i++) {
			totalName[i] = totalArray[i].getCardname();
			totalNumber[i] = totalArray[i].getCardnum();
			Log.d("name", totalName[i]);
			Log.d("number", totalNumber[i]);
		}
		// 启动一个Activity
		Intent myIntent = new Intent(IFlyTek_DeviceContacts_Activity.this,
				IFlyTek_EditDeviceContacts_Activity.class);
		Bundle bundle = new Bundle();
		// A null NORMAL_OBJ marks the request as an add; the row handler passes the tapped entity
		// instead.
		bundle.putSerializable("NORMAL_OBJ", null);
		bundle.putInt("sosTotal", sosTotal);
		bundle.putInt("callTotal", callTotal);
		bundle.putInt("monitorTotal", monitorTotal);
		bundle.putInt("total", total);
		bundle.putStringArray("totalName", totalName);
		bundle.putStringArray("totalNumber", totalNumber);
		Log.d("editIndex", editIndex + "");
		bundle.putInt("position", editIndex);
		myIntent.putExtras(bundle);
		startActivity(myIntent);

	}

	/**
	 * Handles a tap on any contact row. It works out which merged row was tapped from the row's
	 * position, then opens the editor with that row's entity and combined flag.
	 */
	private View.OnClickListener myContactsItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("0".compareTo(owner) == 0) {
				T.showShort(IFlyTek_DeviceContacts_Activity.this, strWarning);
				return;
			}

			if (v.getTag() instanceof GetCardNumberEntity) {
				GetCardNumberEntity temp = (GetCardNumberEntity) v.getTag();
				if (temp != null) {
					addOrEditNumber = OPERATE_TYPE_EDIT;
					editIndex = -1;
					// Rows were added in sorted-name order, so child i shows cardName[30 -
					// childCount + i]. For example, with 3 rows and no other children, child 0 is
					// cardName[27]. That name is then looked up in totalArray to get editIndex.
					for (int i = 0; i < linearlayout_number.getChildCount(); ++i) {

						if (v.equals(linearlayout_number.getChildAt(i))) {
							for (int k = 0; k < 30; k++) {
								Log.d("testcardname" + k, cardName[k] + "");
							}
							Log.d("change", i + "");
							Log.d("change",
									cardName[30 - linearlayout_number
											.getChildCount() + i]
											+ "");
							for (int j = 0; j < total; j++) {
								Log.d("ddddddddddddddd",
										totalArray[j].getCardname());
								Log.d("dddddddddddddddcard",
										cardName[30 - linearlayout_number
												.getChildCount() + i]);
								if (totalArray[j]
										.getCardname()
										.compareTo(
												cardName[30 - linearlayout_number
														.getChildCount() + i]) == 0) {
									editIndex = j;
									break;
								}
							}
							Log.d("editIndex", editIndex + "");
							break;
						}
					}
					Log.d(tag, "editIndex:" + editIndex);
					// Combined type of the tapped entity, found by name; it stays 0 if no row
					// carries that name.
					int tempFlag = 0;
					for (int i = 0; i < total; i++) {
						if (totalArray[i].getCardname().compareTo(
								temp.getCardname()) == 0) {
							tempFlag = flag[i];
						}

					}

					String[] totalName = new String[total];
					String[] totalNumber = new String[total];
					for (int i = 0; i < total; i++) {
						totalName[i] = totalArray[i].getCardname();
						totalNumber[i] = totalArray[i].getCardnum();
						Log.d("name", totalName[i]);
						Log.d("number", totalNumber[i]);
					}
					// 启动一个Activity
					Intent myIntent = new Intent(
							IFlyTek_DeviceContacts_Activity.this,
							IFlyTek_EditDeviceContacts_Activity.class);
					Bundle bundle = new Bundle();
					// position carries editIndex, but onRestart uses the field itself rather than
					// any value sent back by the editor.
					bundle.putSerializable("NORMAL_OBJ", temp);
					bundle.putInt("NORMAL_PARAMER_1", temp.getCardtype());
					bundle.putInt("flag", tempFlag);
					bundle.putInt("sosTotal", sosTotal);
					bundle.putInt("callTotal", callTotal);
					bundle.putInt("monitorTotal", monitorTotal);
					bundle.putInt("total", total);
					bundle.putStringArray("totalName", totalName);
					bundle.putStringArray("totalNumber", totalNumber);
					Log.d("editIndex", editIndex + "");
					bundle.putInt("position", editIndex);
					myIntent.putExtras(bundle);
					startActivity(myIntent);
				}

			}

		}
	};

	/**
	 * Reloads the contact list from the server. The list counts are zeroed before the request is
	 * sent, so until a successful response arrives the add and save paths see empty lists. On
	 * success, the three typed lists are refilled in server order, and the merged rows and the
	 * new-contact marker are rebuilt.
	 */
	public void DoRequestGetCardNumber() {
		sosIndex = 0;
		sosTotal = 0;
		callIndex = 0;
		callTotal = 0;
		monitorIndex = 0;
		monitorTotal = 0;
		// Any pending add or edit is forgotten, so an editor result that arrives after a reload is
		// not applied by onRestart.
		addOrEditNumber = OPERATE_TYPE_DEFAULT;
		editIndex = -1;
		for (int i = 0; i < 30; i++) {
			cardName[i] = "";
		}
		final String url = "http://twatch.example/v1/device/getCardNumber.gz";
		RequestParams params = new RequestParams();
		String uid = App.getInstance().getLoginResult(this).getUserid();
		params.addBodyParameter("userid", uid);
		params.addBodyParameter("watchId", ""
				+ IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()
						.getWatchId());

		params.addBodyParameter("token", "");

		App.getInstance().getHttp()
				.send(HttpRequest.HttpMethod.POST, url, params, new MyRequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(tag, "onSuccess:" + responseInfo);
						hideProgress();
						if (responseInfo == null) {
							T.showShort(IFlyTek_DeviceContacts_Activity.this,
									"获取号码信息失败");
							return;
						}

						Log.d(tag,
								"responseInfo.statusCode:"
										+ responseInfo.statusCode);
						if (responseInfo.statusCode != 200) {
							T.showShort(IFlyTek_DeviceContacts_Activity.this,
									"获取号码信息失败");
							return;
						}

						// A body that cannot be decoded as a card array leaves result null, which
						// falls through to the failure toast.
						GetCardNumberEntity[] result = null;
						try {
							result = JSON.decode(
									StringUtils.getStringValueEx(responseInfo.result),
									GetCardNumberEntity[].class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d(tag, "result:" + result);

						if (result != null) {
							// A successful fetch is what enables the save button.
							imagebutton_right.setClickable(true);

							// Clears all three lists before refilling them. The Total counts were
							// already zeroed when the request was sent and grow as entries are
							// placed.
							callIndex = 0;
							for (int i = 0; i < CALL_COUNT; i++) {
								callArray[i] = null;
							}
							sosIndex = 0;
							for (int i = 0; i < SOS_COUNT; i++) {
								sosArray[i] = null;
							}
							monitorIndex = 0;
							for (int i = 0; i < MONITOR_COUNT; i++) {
								monitorArray[i] = null;
							}

							for (int i = 0; i < result.length; i++) {
								if (result[i] != null) {
									Log.d("getresult" + i, result[i].getCardname() + result[i].getCardnum()
											+ result[i].getCardtype());
									// Each card goes to the list of its type until that list
									// reaches its cap; for example, a sixth SOS card is skipped.
									// Cards with any other type are ignored.
									if (result[i].getCardtype() == CARD_TYPE_SOS) {
										if (sosIndex >= SOS_COUNT) {
											continue;
										}
										sosArray[sosIndex] = result[i];
										sosIndex++;
										sosTotal = sosIndex;
									} else if (result[i].getCardtype() == CARD_TYPE_CALL) {
										if (callIndex >= CALL_COUNT) {
											continue;
										}
										callArray[callIndex] = result[i];
										callIndex++;
										callTotal = callIndex;
										Log.d("tag",result[i].getCardIsChecked()+"");
									} else if (result[i].getCardtype() == CARD_TYPE_MONITOR) {
										if (monitorIndex >= MONITOR_COUNT) {
											continue;
										}
										monitorArray[monitorIndex] = result[i];
										monitorIndex++;
										monitorTotal = monitorIndex;
									}
								}
							}
							// Rebuilds the merged rows from the refilled lists, then the main
							// screen's new-contact marker from the call list.
							totalRefresh();
							updateIsHaveNewContact();
							for (int i = 0; i < sosTotal; i++) {
								Log.d("getsos" + i, sosArray[i].getCardname());
							}
							for (int i = 0; i < callTotal; i++) {
								Log.d("getcall" + i, callArray[i].getCardname()
										+ callArray[i].getCardnum());
							}
							for (int i = 0; i < monitorTotal; i++) {
								Log.d("getmonitor" + i, monitorArray[i].getCardname());
							}
							for (int i = 0; i < total; i++) {
								Log.d("gettotal" + i, totalArray[i].getCardname()+ "flag:" + flag[i]);
							}
							return;
						} else {
							T.showShort(IFlyTek_DeviceContacts_Activity.this,
									"获取号码信息失败");
							return;
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						Log.d(tag, "onFailure,msg:" + msg);
						// A failed request leaves the zeroed counts in place and only shows the
						// failure toast.
						hideProgress();
						T.showShort(IFlyTek_DeviceContacts_Activity.this, "获取号码信息失败");

					}

				});

	}

	/**
	 * Sends the whole merged list to the server as numbered form fields, expanding each row back
	 * into one entry per card type. On success it announces the change on the bus and closes the
	 * screen. needSave is cleared up front and restored only when the request fails, while
	 * syncNumber blocks further save taps until a response arrives.
	 */
	private void DoRequestAddCardNumberAll() {
		needSave = false;
		if (IFlyTek_Main_Activity.getInstance() == null
				|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null)
			return;

		syncNumber = true;
		Log.d(tag, "syncNumber 33333333:" + syncNumber);
		// Rebuilds totalArray, flag and cardName from the typed lists so that the fields below
		// reflect every local change.
		totalRefresh();

		final String url = "http://twatch.example/v1/device/saveCardNumbers.gz";
		RequestParams params = new RequestParams();
		int paraIndex = 0;

		// Entries are numbered in sorted-name order. For example, row A with flag 4 followed by
		// row B with flag 2 gives entries 0 (A, type 1), 1 (A, type 3) and 2 (B, type 2), and
		// totalnum 3.
		for (int i = 30 - total; i < 30; i++) {
			Log.d("test", cardName[i]);
			for (int j = 0; j < total; j++) {
				if (cardName[i].compareTo(totalArray[j].getCardname()) == 0) {
					Log.d("start", totalArray[j].getCardnum());
					Log.d("start", flag[j] + "");
					// A flag of 3 or less goes out as one entry whose type is the flag itself.
					if (flag[j] <= 3) {
						Log.d(
								"params",
								totalArray[j].getCardnum()
										+ totalArray[j].getCardname()
										+ totalArray[j].getCardshortnum()
										+ "type:" + flag[j]);

						params.addBodyParameter("cardnumber_" + paraIndex,
								totalArray[j].getCardnum());
						params.addBodyParameter("cardname_" + paraIndex,
								totalArray[j].getCardname());
						params.addBodyParameter("cardshortname_" + paraIndex,
								totalArray[j].getCardshortnum());
						params.addBodyParameter("cardtype_" + paraIndex, flag[j]
								+ "");
						paraIndex++;
					} else if (flag[j] == 4) {
						// SOS + monitor: sent as two entries
						Log.d(
								"params",
								totalArray[j].getCardnum()
										+ totalArray[j].getCardname()
										+ totalArray[j].getCardshortnum()
										+ "type:" + "1");

						params.addBodyParameter("cardnumber_" + paraIndex,
								totalArray[j].getCardnum());
						params.addBodyParameter("cardname_" + paraIndex,
								totalArray[j].getCardname());
						params.addBodyParameter("cardshortname_" + paraIndex,
								totalArray[j].getCardshortnum());
						params.addBodyParameter("cardtype_" + paraIndex, 1 + "");
						paraIndex++;

						Log.d(
								"params",
								totalArray[j].getCardnum()
										+ totalArray[j].getCardname()
										+ totalArray[j].getCardshortnum()
										+ "type:" + 3);

						params.addBodyParameter("cardnumber_" + paraIndex,
								totalArray[j].getCardnum());
						params.addBodyParameter("cardname_" + paraIndex,
								totalArray[j].getCardname());
						params.addBodyParameter("cardshortname_" + paraIndex,
								totalArray[j].getCardshortnum());
						params.addBodyParameter("cardtype_" + paraIndex, 3 + "");
						paraIndex++;
					} else if (flag[j] == 5) {
						// call + monitor: sent as two entries
						Log.d(
								"params",
								totalArray[j].getCardnum()
										+ totalArray[j].getCardname()
										+ totalArray[j].getCardshortnum()
										+ "type:" + 2);


						params.addBodyParameter("cardnumber_" + paraIndex,
								totalArray[j].getCardnum());
						params.addBodyParameter("cardname_" + paraIndex,
								totalArray[j].getCardname());
						params.addBodyParameter("cardshortname_" + paraIndex,
								totalArray[j].getCardshortnum());
						params.addBodyParameter("cardtype_" + paraIndex, 2 + "");
						paraIndex++;
						Log.d(
								"params",
								totalArray[j].getCardnum()
										+ totalArray[j].getCardname()
										+ totalArray[j].getCardshortnum()
										+ "type:" + 3);

						params.addBodyParameter("cardnumber_" + paraIndex,
								totalArray[j].getCardnum());
						params.addBodyParameter("cardname_" + paraIndex,
								totalArray[j].getCardname());
						params.addBodyParameter("cardshortname_" + paraIndex,
								totalArray[j].getCardshortnum());
						params.addBodyParameter("cardtype_" + paraIndex, 3 + "");
						paraIndex++;
					}
				}
			}
		}
		String uid = App.getInstance().getLoginResult(this).getUserid();
		params.addBodyParameter("userid", uid);
		params.addBodyParameter(
				"watchId",
				""
						+ IFlyTek_Main_Activity.getInstance()
								.getDefaultWatchEntity().getWatchId());
		params.addBodyParameter("token", "");
		// Count of numbered entry groups written above, taken from paraIndex after the loop.
		params.addBodyParameter("totalnum", "" + paraIndex);
		Log.d("paraIndex", paraIndex+"");

		App.getInstance().getHttp()
				.send(HttpRequest.HttpMethod.POST, url, params, new MyRequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared on either outcome so that the save button works again.
						syncNumber = false;
						Log.d(tag, "syncNumber 444444444:" + syncNumber);
						hideProgress();
						Log.d(tag, " onSuccess responseInfo:" + responseInfo);
						if (responseInfo == null) {
							T.showShort(IFlyTek_DeviceContacts_Activity.this,
									"保存通讯录失败");
							return;
						}

						if (responseInfo.statusCode != 200) {
							T.showShort(IFlyTek_DeviceContacts_Activity.this,
									"保存通讯录失败");
							return;
						}

						T.showShort(IFlyTek_DeviceContacts_Activity.this,
								"保存通讯录成功");

						// The Add event also reaches this activity's own onEventMainThread, which
						// starts a reload just before finish closes the screen.
						App.getInstance()
								.getmBus()
								.post(
										(new GetCardNumberEntity_Add(
												"GetCardNumberEntity_Add", 1)));

						updateIsHaveNewContact();

						finish();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						syncNumber = false;
						Log.d(tag, "syncNumber 555555555:" + syncNumber);
						hideProgress();
						Log.d(tag, " onFailure msg:" + msg);
						T.showShort(IFlyTek_DeviceContacts_Activity.this,
								"添加号码失败");
						// The changes are still unsaved, so the back button will prompt again.
						needSave = true;

					}

				});
	}

	/**
	 * Appends a copy of the name, number and short number to the SOS list, with its type forced to
	 * CARD_TYPE_SOS; the card id and checked state are not copied. The slot written is sosTotal,
	 * so the caller must leave room.
	 */
	private void addSosNumber(GetCardNumberEntity CardNumberEntity) {
		if (CardNumberEntity == null) {
			Log.d("change", "CardNumNULL");
		}

		sosArray[sosTotal] = new GetCardNumberEntity();
		sosArray[sosTotal].setCardname(CardNumberEntity.getCardname());
		sosArray[sosTotal].setCardnum(CardNumberEntity.getCardnum());
		sosArray[sosTotal].setCardshortnum(CardNumberEntity.getCardshortnum());
		sosArray[sosTotal].setCardtype(CARD_TYPE_SOS);
		sosTotal++;
		Log.d("change", "addsos");
		for (int i = 0; i < sosTotal; i++) {
			Log.d("changesos", sosArray[i].getCardname() + "type:"
					+ sosArray[i].getCardtype());
		}
	}

	/**
	 * Same append for the call list, typed CARD_TYPE_CALL and written at slot callTotal; the card
	 * id and checked state are not copied.
	 */
	private void addCallNumber(GetCardNumberEntity CardNumberEntity) {
		if (CardNumberEntity == null) {
			Log.d("change", "CardNumNULL");
		}

		callArray[callTotal] = new GetCardNumberEntity();
		callArray[callTotal].setCardname(CardNumberEntity.getCardname());
		callArray[callTotal].setCardnum(CardNumberEntity.getCardnum());
		callArray[callTotal].setCardshortnum(CardNumberEntity.getCardshortnum());
		callArray[callTotal].setCardtype(CARD_TYPE_CALL);
		callTotal++;
		Log.d("change", "addcall");
		for (int i = 0; i < callTotal; i++) {
			Log.d("changecall", callArray[i].getCardname() + "type:"
					+ callArray[i].getCardtype());
		}
	}

	/**
	 * Same append for the monitor list, typed CARD_TYPE_MONITOR and written at slot monitorTotal.
	 */
	private void addMonitorNumber(GetCardNumberEntity CardNumberEntity) {
		if (CardNumberEntity == null) {
			Log.d("change", "CardNumNULL");
		}

		monitorArray[monitorTotal] = new GetCardNumberEntity();
		monitorArray[monitorTotal].setCardname(CardNumberEntity.getCardname());
		monitorArray[monitorTotal].setCardnum(CardNumberEntity.getCardnum());
		monitorArray[monitorTotal].setCardshortnum(CardNumberEntity.getCardshortnum());
		monitorArray[monitorTotal].setCardtype(CARD_TYPE_MONITOR);
		monitorTotal++;
		Log.d("change", "addmonitor");
		for (int i = 0; i < monitorTotal; i++) {
			Log.d("changemonitor", monitorArray[i].getCardname() + "type:"
					+ monitorArray[i].getCardtype());
		}
	}

	/**
	 * Removes the SOS entry whose name matches the row at editIndex by copying each later entry's
	 * fields one slot to the left, then shrinking the count. For example, SOS [A, B, C] with A
	 * removed becomes [B, C] with sosTotal 2; slot 2 still holds C but lies outside the count. The
	 * count drops by one even without a match, so callers use it only when flag[editIndex]
	 * includes SOS.
	 */
	private void deleteSosNumber() {
		Log.d("change", "delsos" + totalArray[editIndex].getCardname());
		for (int i = 0; i < sosTotal; i++) {
			if (sosArray[i].getCardname().compareTo(
					totalArray[editIndex].getCardname()) == 0) {
				if (sosTotal == i + 1) {
					break;
				} else {
					for (int j = i + 1; j < sosTotal; j++) {
						sosArray[j - 1].setCardid(sosArray[j].getCardid());
						sosArray[j - 1].setCardname(sosArray[j].getCardname());
						sosArray[j - 1].setCardnum(sosArray[j].getCardnum());
						sosArray[j - 1].setCardshortnum(sosArray[j].getCardshortnum());
						sosArray[j - 1].setCardtype(sosArray[j].getCardtype());
					}
					break;
				}
			}
		}
		sosTotal--;
		for (int i = 0; i < sosTotal; i++) {
			Log.d("changesos", sosArray[i].getCardname() + "type:"
					+ sosArray[i].getCardtype());
		}
	}

	/**
	 * Same shifting removal for the call list. Here the checked state moves with each entry, so
	 * the new-contact marker stays with the right names.
	 */
	private void deleteCallNumber() {
		Log.d("change", "delcall");

		Log.d("change", "delcall" + totalArray[editIndex].getCardname());
		for (int i = 0; i < callTotal; i++) {
			if (callArray[i].getCardname().compareTo(
					totalArray[editIndex].getCardname()) == 0) {
				if (callTotal == i + 1) {
					break;
				} else {
					for (int j = i + 1; j < callTotal; j++) {
						callArray[j - 1].setCardid(callArray[j].getCardid());
						callArray[j - 1].setCardname(callArray[j].getCardname());
						callArray[j - 1].setCardnum(callArray[j].getCardnum());
						callArray[j - 1].setCardshortnum(callArray[j].getCardshortnum());
						callArray[j - 1].setCardtype(callArray[j].getCardtype());
						callArray[j-1].setCardIsChecked(callArray[j].getCardIsChecked());
					}
					break;
				}
			}
		}
		callTotal--;
		for (int i = 0; i < callTotal; i++) {
			Log.d("changecall", callArray[i].getCardname() + "type:"
					+ callArray[i].getCardtype());
		}
	}

	/**
	 * Same shifting removal for the monitor list; the checked state is not shifted.
	 */
	private void deleteMonitorNumber() {
		Log.d("change", "delmonitor");

		Log.d("change", "delmonitor" + totalArray[editIndex].getCardname());
		for (int i = 0; i < monitorTotal; i++) {
			if (monitorArray[i].getCardname().compareTo(
					totalArray[editIndex].getCardname()) == 0) {
				if (monitorTotal == i + 1) {
					break;
				} else {
					for (int j = i + 1; j < monitorTotal; j++) {
						monitorArray[j - 1].setCardid(monitorArray[j].getCardid());
						monitorArray[j - 1].setCardname(monitorArray[j].getCardname());
						monitorArray[j - 1].setCardnum(monitorArray[j].getCardnum());
						monitorArray[j - 1].setCardshortnum(monitorArray[j].getCardshortnum());
						monitorArray[j - 1].setCardtype(monitorArray[j].getCardtype());
					}
					break;
				}
			}
		}
		monitorTotal--;
		for (int i = 0; i < monitorTotal; i++) {
			Log.d("resultmonitor", monitorArray[i].getCardname() + "type:"
					+ monitorArray[i].getCardtype());
		}
	}

	/**
	 * Overwrites, in place, the SOS entry whose name matches the row at editIndex with the edited
	 * name, number and short number. The card id and checked state stay, and nothing changes if no
	 * entry has that name.
	 */
	private void editSosNumber(GetCardNumberEntity CardNumberEntity) {
		Log.d("change", "editsos");
		for (int i = 0; i < sosTotal; i++) {
			if (sosArray[i].getCardname().compareTo(
					totalArray[editIndex].getCardname()) == 0) {
				{
					Log.d("changsos iiiii", i + "");
					sosArray[i].setCardname(CardNumberEntity.getCardname());

					sosArray[i].setCardnum(CardNumberEntity.getCardnum());
					sosArray[i].setCardshortnum(CardNumberEntity
							.getCardshortnum());
					sosArray[i].setCardtype(CARD_TYPE_SOS);

					break;
				}
			}
		}
		for (int i = 0; i < sosTotal; i++) {
			Log.d("changesos", sosArray[i].getCardname() + "type:"
					+ sosArray[i].getCardtype());
		}
	}

	/**
	 * Same in-place update for the call list, matched by the old row name at editIndex.
	 */
	private void editCallNumber(GetCardNumberEntity CardNumberEntity) {
		Log.d("change", "editcall");
		for (int i = 0; i < callTotal; i++) {
			if (callArray[i].getCardname().compareTo(
					totalArray[editIndex].getCardname()) == 0) {

				callArray[i].setCardname(CardNumberEntity.getCardname());
				callArray[i].setCardnum(CardNumberEntity.getCardnum());
				callArray[i].setCardshortnum(CardNumberEntity.getCardshortnum());
				callArray[i].setCardtype(CARD_TYPE_CALL);
				// always set to is not checked
				callArray[i].setCardIsChecked(0);	
				break;
			}
		}
		for (int i = 0; i < callTotal; i++) {
			Log.d("changecall", callArray[i].getCardname() + "type:"
					+ callArray[i].getCardtype());
		}
	}

	/**
	 * Same in-place update for the monitor list, matched by the old row name at editIndex.
	 */
	private void editMonitorNumber(GetCardNumberEntity CardNumberEntity) {
		Log.d("change", "editmonitor");
		for (int i = 0; i < monitorTotal; i++) {
			if (monitorArray[i].getCardname().compareTo(
					totalArray[editIndex].getCardname()) == 0) {
				{
					Log.d("changmon iiiii", i + "");
					monitorArray[i].setCardname(CardNumberEntity.getCardname());

					monitorArray[i].setCardnum(CardNumberEntity.getCardnum());
					monitorArray[i].setCardshortnum(CardNumberEntity
							.getCardshortnum());
					monitorArray[i].setCardtype(CARD_TYPE_MONITOR);

					break;
				}
			}
		}
		for (int i = 0; i < monitorTotal; i++) {
			Log.d("changemonitor", monitorArray[i].getCardname() + "type:"
					+ monitorArray[i].getCardtype());
		}
	}

	/**
	 * Rebuilds the merged view of the three typed lists. Their entries are copied in SOS, call,
	 * monitor order into result, then merged by name. The first occurrence of a name becomes a new
	 * totalArray slot whose flag is its type. Finally the names are sorted and the row views are
	 * recreated in that order.
	 */
	private void totalRefresh() {

		totalIndex = 0;
		total = 0;
		// 30 slots hold every entry, since the three caps add up to TOTAL_COUNT.
		GetCardNumberEntity[] result = new GetCardNumberEntity[30];
		int resultTotal = 0;
		for (int i = 0; i < 30; i++) {
			cardName[i] = "";
		}
		for (int i = 0; i < sosTotal; i++) {
			result[resultTotal] = new GetCardNumberEntity();
			result[resultTotal].setCardname(sosArray[i].getCardname());
			result[resultTotal].setCardid(sosArray[i].getCardid());
			result[resultTotal].setCardnum(sosArray[i].getCardnum());
			result[resultTotal].setCardshortnum(sosArray[i].getCardshortnum());
			result[resultTotal].setCardtype(sosArray[i].getCardtype());
			result[resultTotal].setCardIsChecked(sosArray[i].getCardIsChecked());
			resultTotal++;
		}

		for (int i = 0; i < callTotal; i++) {
			result[resultTotal] = new GetCardNumberEntity();
			result[resultTotal].setCardname(callArray[i].getCardname());
			result[resultTotal].setCardid(callArray[i].getCardid());
			result[resultTotal].setCardnum(callArray[i].getCardnum());
			result[resultTotal].setCardshortnum(callArray[i].getCardshortnum());
			result[resultTotal].setCardtype(callArray[i].getCardtype());
			result[resultTotal].setCardIsChecked(callArray[i].getCardIsChecked());
			resultTotal++;
		}
		for (int i = 0; i < monitorTotal; i++) {
			result[resultTotal] = new GetCardNumberEntity();
			result[resultTotal].setCardname(monitorArray[i].getCardname());
			result[resultTotal].setCardid(monitorArray[i].getCardid());
			result[resultTotal].setCardnum(monitorArray[i].getCardnum());
			result[resultTotal].setCardshortnum(monitorArray[i].getCardshortnum());
			result[resultTotal].setCardtype(monitorArray[i].getCardtype());
			result[resultTotal].setCardIsChecked(monitorArray[i].getCardIsChecked());
			resultTotal++;
		}

		// merge entries with the same name; flag becomes the sum of their card types
		for (int i = 0; i < resultTotal; i++) {
			boolean hasRepeatName = false;
			// Compares only against rows built so far in this pass; total grows as new names are
			// appended.
			for (int j = 0; j < total; j++) {
				if (result[i].getCardname().compareTo(totalArray[j].getCardname()) == 0) {
					hasRepeatName = true;
					// The row keeps the first entry's id, number, short number and type. For
					// example, SOS A (1) followed by monitor A (3) gives flag 4, and the two
					// checked states are added together.
					if (result[i].getCardtype() != totalArray[j].getCardtype()) {
						flag[j] = result[i].getCardtype() + totalArray[j].getCardtype();
						totalArray[j].setCardIsChecked(result[i].getCardIsChecked() + totalArray[j].getCardIsChecked());
						// For a merged row, the copy in the second list is given the row's number
						// when the two numbers differ; the loop stops at the first such copy.
						if (flag[j] == 4) {
							for (int k = 0; k < monitorTotal; k++) {
								if (monitorArray[k].getCardname().compareTo(
										totalArray[j].getCardname()) == 0
										&& monitorArray[k].getCardnum()
												.compareTo(
														totalArray[j]
																.getCardnum()) != 0) {
									monitorArray[k].setCardnum(totalArray[j]
											.getCardnum());
									break;
								}
							}
						} else if (flag[j] == 5) {
							for (int k = 0; k < callTotal; k++) {
								if (callArray[k].getCardname().compareTo(
										totalArray[j].getCardname()) == 0
										&& callArray[k].getCardnum()
												.compareTo(
														totalArray[j]
																.getCardnum()) != 0) {
									callArray[k].setCardnum(totalArray[j]
											.getCardnum());
									break;
								}
							}
						}
					}
					break;
				}
			}

			// A new name takes slot totalIndex in totalArray, flag and cardName. Slots at and past
			// total keep stale data from earlier refreshes, and loops bounded by total never reach
			// them.
			if (!hasRepeatName) {

				flag[totalIndex] = result[i].getCardtype();
				totalArray[totalIndex] = new GetCardNumberEntity();
				totalArray[totalIndex].setCardid(result[i].getCardid());
				totalArray[totalIndex].setCardname(result[i].getCardname());
				totalArray[totalIndex].setCardnum(result[i].getCardnum());
				totalArray[totalIndex].setCardshortnum(result[i].getCardshortnum());
				totalArray[totalIndex].setCardtype(result[i].getCardtype());
				totalArray[totalIndex].setCardIsChecked(result[i].getCardIsChecked());
				cardName[totalIndex] = result[i].getCardname();
				totalIndex++;
				total = totalIndex;

			}
		}
		for (int i = 0; i < total; i++) {
			Log.d("total" + i, totalArray[i].getCardname());
		}
		// Sorts only cardName. totalArray and flag keep insertion order, so each sorted name is
		// matched back to its entry by string below.
		Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
		Arrays.sort(cardName, cmp);

		// Removes only the contact rows, leaving any other child views of the layout in place.
		// Walking backwards keeps the remaining indices valid during removal.
		for (int i = linearlayout_number.getChildCount() - 1; i >= 0; --i) {
			if (linearlayout_number.getChildAt(i) instanceof IFlyTek_DeviceContacts_Activity_Item) {
				linearlayout_number.removeViewAt(i);
			}
		}

		// empty names sort first, so the real names occupy the last "total" slots
		for (int i = 30 - total; i < 30; i++) {
			Log.d("cardName" + i, cardName[i]);
			for (int j = 0; j < total; j++) {
				if (cardName[i].compareTo(totalArray[j].getCardname()) == 0) {

					// Each row is tagged with its merged entity, which the row click handler reads
					// back, and displays its combined flag.
					IFlyTek_DeviceContacts_Activity_Item view = new IFlyTek_DeviceContacts_Activity_Item(
							this);
					view.setTag(totalArray[j]);
					view.setContent(totalArray[j]);
					view.setFlag(flag[j]);
					view.setOnClickListener(myContactsItemClick);
					linearlayout_number.addView(view);
				}

			}

		}

	}

	/**
	 * Runs on the main thread for bus events. Any card add, edit or delete event, including the
	 * one this screen posts after saving, triggers a fresh fetch; group updates are only logged.
	 */
	public void onEventMainThread(Event event) {
		if (event != null) {
			if (event instanceof MainEvent_GroupUpdate) {
				Log.d(tag, " MainEvent_GroupUpdate in DeviceContacts Activity");
			} else if (event instanceof GetCardNumberEntity_Add
					|| event instanceof GetCardNumberEntity_Edit
					|| event instanceof GetCardNumberEntity_Delete) {
				Log.d(tag,
						" GetCardNumberEntity_Add || GetCardNumberEntity_Edit in DeviceContacts Activity");
				DoRequestGetCardNumber();
			}

		}
	}
}
