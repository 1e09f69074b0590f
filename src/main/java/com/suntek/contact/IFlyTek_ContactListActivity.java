/*
 * Reads every phone entry from the device contacts, sorted by name and skipping blank numbers,
 * into the contacts list. The two-line list adapter and the click handler both use that list, so a
 * clicked position names the same row that is shown. A click strips the number to digits and plus
 * signs, passes it to the open contact editor and closes the screen. The left button closes the
 * screen without a choice.
 */
package com.suntek.contact;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_EditDeviceContacts_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录: lists the phone's contacts (name + number); the picked number goes into the
 * contact editor's phone field, then the screen closes.
 */
public class IFlyTek_ContactListActivity extends Iflytek_BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.textview_empty)
	private TextView textview_empty;

	/**
	 * Filled once in onCreate before the adapter is made; the adapter shows this same list, so its
	 * order is the cursor order.
	 */
	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_contactlist);
		ViewUtils.inject(this);
		Globe.containers.add(this);

		loadContacts();

		SimpleAdapter adapter = new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[] { "name", "number" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listview.setAdapter(adapter);
		listview.setEmptyView(textview_empty);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 号码中的空格、横线等去掉
				String number = contacts.get(position).get("number").replaceAll("[^0-9+]", "");
				// When no editor is open the number is dropped, yet the screen still closes.
				if (IFlyTek_EditDeviceContacts_Activity.getInstance() != null) {
					IFlyTek_EditDeviceContacts_Activity.getInstance().setPhoneNumber(number);
				}
				finish();
			}
		});
	}

	@OnClick(R.id.button_left)
	public void onButtonLeftClick(View v) {
		finish();
	}

	// 读取手机通讯录
	private void loadContacts() {
		Cursor cursor = null;
		try {
			// Asks for the name and number only, sorted by display name; column 0 is the name and
			// column 1 the number.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		} catch (SecurityException e) {
			// Without contacts permission the query throws; the user sees a message and the list
			// stays empty, so the empty view shows.
			e.printStackTrace();
			T.showShort(this, "无法读取手机通讯录");
		}
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (StringUtils.isBlank(number)) {
					continue;
				}
				Map<String, String> contact = new HashMap<String, String>();
				contact.put("name", StringUtils.getStringValueEx(cursor.getString(0)));
				contact.put("number", number);
				contacts.add(contact);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row fails.
			cursor.close();
		}
	}
}
