/*
 * One push notification record, mapped by xUtils annotations to the table
 * XGPushEntity_Content_PushMsg. It carries the watch id and name, a type code, the message text, a
 * phone number, a time, position and cell fields, fence and Wi-Fi names, and a read flag.
 * getContent turns the type code into a display sentence, in Chinese when the default locale
 * language is "zh" and in English otherwise. getContentWithTime appends the time to that sentence.
 */
package com.torveren.www.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Locale;

@Table(name="XGPushEntity_Content_PushMsg")
public class XGPushEntity_Content_PushMsg implements Serializable {

	private static final long serialVersionUID = 3039468490473550773L;
	
	private int id;
	
	
	private String watchName;
	
	@Column(column="title")
	private String title = "";
	
	@Column(column="watchId")
	private String watchId = "";
	
	@Column(column="msg")
	private String msg = "";
	
	@Column(column="time")
	private String time = "";
	
	@Column(column="type")
	private String type = "";
	
	@Column(column="phone")
	private String phone = "";
	
	@Column(column="longitude")
	private String longitude = "";								///经度
	
	@Column(column="latitude")
	private String latitude = "";								///纬度
	
	@Column(column="gpsQuality")
	private String gpsQuality = "";							///gps信号质量
	
	@Column(column="rs")
	private String rs = "";
	
	@Column(column="mcc")
	private String mcc = "";
	
	@Column(column="mnc")
	private String mnc = "";
	
	@Column(column="lac")
	private String lac = "";
	
	@Column(column="cellID")
	private String cellID = "";
	
	@Column(column="calcTime")
	private String calcTime = "";								///定位时间
	
	@Column(column="directionOffSet")
	private String directionOffSet = "";						///方向偏角 
	
	@Column(column="directionSpeed")
	private String directionSpeed = "";						///数字化移动速度
	
	
	@Column(column="wlName")
	private String wlName = "";

	@Column(column="wifiMark")
	private String wifiMark = "";
	
	
	/**
	 * Defaults to 1, so a new record counts as unread until the flag is set to 0.
	 */
	@Column(column="readFlag")
	private int readFlag = 1;									///是否读取标志, 0: 已读 ； 1:未读
	
	
	
	
	public String getWatchName() {
		return watchName;
	}
	public void setWatchName(String watchName) {
		this.watchName = watchName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getGpsQuality() {
		return gpsQuality;
	}
	public void setGpsQuality(String gpsQuality) {
		this.gpsQuality = gpsQuality;
	}
	public String getRs() {
		return rs;
	}
	public void setRs(String rs) {
		this.rs = rs;
	}
	public String getMcc() {
		return mcc;
	}
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public String getMnc() {
		return mnc;
	}
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}
	public String getLac() {
		return lac;
	}
	public void setLac(String lac) {
		this.lac = lac;
	}
	public String getCellID() {
		return cellID;
	}
	public void setCellID(String cellID) {
		this.cellID = cellID;
	}
	public String getCalcTime() {
		return calcTime;
	}
	public void setCalcTime(String calcTime) {
		this.calcTime = calcTime;
	}
	
	public String getDirectionOffSet() {
		return directionOffSet;
	}
	public void setDirectionOffSet(String directionOffSet) {
		this.directionOffSet = directionOffSet;
	}
	public String getDirectionSpeed() {
		return directionSpeed;
	}
	public void setDirectionSpeed(String directionSpeed) {
		this.directionSpeed = directionSpeed;
	}
	
	
	public String getWlName() {
		return wlName;
	}
	public void setWlName(String wlName) {
		this.wlName = wlName;
	}
	
	
	public String getWifiMark() {
		return wifiMark;
	}
	public void setWifiMark(String wifiMark) {
		this.wifiMark = wifiMark;
	}
	
	
	

	/**
	 * Puts the sentence from getContent, a CRLF line break, and then the time inside full-width
	 * parentheses.
	 */
	public String getContentWithTime() {
		return getContent() + "\r\n（" + getTime() + "）";
	}
	
	
	
	public String getContent() {
		
		String info = "";
		// The locale is read on every call, so the same record can render in a different language
		// after a locale change; any language other than "zh" gets the English text.
		String language = Locale.getDefault().getLanguage();
		
		String watchName = this.getWatchName();
		String watchId = this.getWatchId();
		
		
		String titleString;
		
		// A non-empty watch name gives the name followed by "的手表"; a null or empty name gives "手表"
		// followed by the watch id.
		if(watchName != null && watchName.length() > 0){
			titleString = watchName + "的手表";
		}else{
			titleString = "手表" + watchId;
		}
		
		// 中文
		if (language.equals("zh")) {
			
			// 手表欠电
			if ("3".compareTo(this.getType()) == 0) { 
				// Type "3" is tested in its own if rather than as part of the chain below, but no
				// later branch matches "3", so this text survives; compareTo returns 0 only on an
				// exact string match.
				info = titleString + " 电量过低，请及时充电！";
				
			}
			
			// 系统通知
			if ("4".compareTo(this.getType()) == 0) {
				
				info = "系统通知 \r\n标题: " + getTitle() + "\r\n内容: " + getMsg();

			}
			
			// 进入围栏
			else if ("5".compareTo(this.getType()) == 0) {
				
				// A msg of exactly "1" gives a state sentence (inside the fence); any other msg
				// gives an event sentence (entered the fence).
				if("1".compareTo(this.getMsg()) == 0){
					info = titleString + "在" + this.getWlName() + "围栏内";
				}else{
					info = titleString + "进入了" + this.getWlName() + "围栏";
				}
			}
			// 离开围栏
			else if ("6".compareTo(this.getType()) == 0) {
				
				// Same rule as type 5: msg "1" means outside the fence, anything else means the
				// watch left it.
				if("1".compareTo(this.getMsg()) == 0){
					info = titleString + "在" + this.getWlName() + "围栏外";
				}else{
					info = titleString + "离开了" + this.getWlName() + "围栏";
				}
				
			}
			// 添加新联系人
			
			else if ("7".compareTo(this.getType()) == 0) {
				// Only the Chinese branch handles type "7"; the English branch has no case for it.
				info = titleString + "通过摇一摇添加了新的联系人"+"\r\n";
				info = info + "手表:"+this.getMsg();
				
			}
			
			// 进入WiFi标记区域
			else if ("8".compareTo(this.getType()) == 0) {
				info = titleString + "进入了" + this.getWifiMark();
			}
			// 离开WiFi标记区域
			else if ("9".compareTo(this.getType()) == 0) {
				info = titleString + "离开了" + this.getWifiMark();
			}
			
			// 短信
			else if ("0".compareTo(this.getType()) == 0) {
				// Builds three lines (heading, sender number, message text), each ending in CRLF.
				info = titleString +"收到一条短消息"+"\r\n";
				info = info + "短信发送号码："+this.getPhone()+"\r\n";
				info = info + "短信内容：\r\n"+this.getMsg()+"\r\n";
			} 
			// 紧急拨号
			else if ("1".compareTo(this.getType()) == 0) {
				info = titleString +"紧急拨打了电话"+"\r\n";
				info = info + "电话号码："+this.getPhone()+"\r\n";
				// A msg of "1" reports the call as connected; any other value reports it as not
				// connected.
				if("1".compareTo(this.getMsg()) == 0)
					info = info + "已接通";
				else
					info = info + "未接通";
				
				
			}
		} else {
			
			// 手表欠电
			if ("3".compareTo(this.getType()) == 0) { 
				// The English texts start with a fixed prefix and the watch id rather than the
				// name-based title, and most of them embed the time.
				info = "HuBaoXing  " + this.getWatchId() + " The power is too low, please charge!(" + this.getTime()+")";
			}
			// 系统通知
			if ("4".compareTo(this.getType()) == 0) {
				info = "The system notification " +" time："+ this.getTime()+"\r\n" + "title: " + getTitle()
						+ "\r\ncontent: " + this.getMsg();

			}
			// 进入围栏
			else if ("5".compareTo(this.getType()) == 0) {
				info = "HuBaoXing  "  + this.getWatchId() + "enter the fence  " + this.getWlName()+"("+this.getTime()+")";
				
			}
			// 离开围栏
			else if ("6".compareTo(this.getType()) == 0) {
				info = "HuBaoXing  "  + this.getWatchId() + "exit the fence  " + this.getWlName() + "("+this.getTime()+")";
			} 
			
			// 进入WiFi标记区域
			else if ("8".compareTo(this.getType()) == 0) {
				info = "HuBaoXing  "  + this.getWatchId() + "has entered into "+this.getWifiMark()+ "("+this.getTime()+")";
			}
			
			// 离开WiFi标记区域
			else if ("9".compareTo(this.getType()) == 0) {
				info = "HuBaoXing  "  + this.getWatchId() + "has exited from  "+this.getWifiMark()+ "("+this.getTime()+")";
			}
			
			// 短信
			else if ("0".compareTo(this.getType()) == 0) {
				info = "HuBaoXing  "  + this.getWatchId() + " at"+this.getTime()+"receive a message"+"\r\n";
				info = info + "message from:" + this.getPhone() + "\r\n";
				info = info + "message content:" + this.getMsg() + "\r\n";
			}
			// 紧急拨号
			else if ("1".compareTo(this.getType()) == 0) {
				info = "HuBaoXing  "  + this.getWatchId() + " at"+this.getTime()+"Emergency call"+"\r\n";
				info = info + "Phone number:" + this.getPhone() + "\r\n";
				// The same msg "1" rule as the Chinese branch decides between received and not
				// received.
				if("1".compareTo(this.getMsg()) == 0)
					info = info + "received";
				else
					info = info + "not received";

			}
		}
		
		// Returns "" when the active language branch has no case for the type, for example type
		// "2", or type "7" when the language is not Chinese.
		return info;
	}
	/**
	 * @return the readFlag
	 */
	public int getReadFlag() {
		return readFlag;
	}
	/**
	 * @param readFlag the readFlag to set
	 */
	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
	
	
	
}
