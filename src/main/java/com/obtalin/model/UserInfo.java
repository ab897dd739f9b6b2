/*
 * Holds one user's profile: it parses it from a server JSON object, passes it between Android
 * components as a Parcelable, and copies it field by field. fillFromJson is reached from the JSON
 * constructor and from toObject. It reads scalars, lists, designation levels, titles and the four
 * accessories, and sends the area code through setAreaCode. setAreaCode resolves a display name
 * using the shared AreaHelper cache and the static taiwanLabel. writeToParcel and CREATOR must
 * write and read the same fields in the same order. The display helpers prefer the remark over the
 * nickname and return empty strings for hidden or missing accessories.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.database.model.Area;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.family.model.PopularityInfo;
import com.obtalin.family.model.WealthInfo;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.template.IJsonToObject;
import com.obtalin.util.AreaHelper;
import com.obtalin.util.Constants;
import com.utils.GsonTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo implements Parcelable, IJsonToObject { // 您的个人信息
	public int       uid        = 0;  // uid
	public String    sign;            // 个性签名
	public String    areaCode;        // 区域码
	public String    areaName;        // 区域名称
	public String    nickname;        // 昵称
	public String    remark;          // 备注
	public int       focusNum   = 0;  // 关注数
	public int       fanNum     = 0;  // 粉丝数
	public int       sex;             // 性别
	public int       fanType;         // 关注类型
	public int       songNum;         // 歌曲数
	public boolean   isFan;           // 是否关注
	public String    birth;           // 出生日期
	public String    head;            // 头像url
	public String    headRaw;         // 原始头像
	public ArrayList<PhotoInfo> photos; // 照片列表
	public ArrayList<MedalInfo> medals; // 勋章
	public ArrayList<GiftInfo>  gifts;  // 礼物列表
	/**
	 * fillFromJson passes -1 as the default, so a missing level key leaves -1 rather than 0.
	 */
	public int       level = -1;     // 等级
	public int       bean;            // 虚拟币
	public int       point;           // 积分
	/**
	 * fillFromJson never sets ticketCount; it changes only through copyFrom, the parcel or direct
	 * assignment.
	 */
	public int       ticketCount;
	public boolean   packetAuth;      // 是否有红包权限
	public boolean   superShare;      // 是否有分享转为回唱的权限
	public boolean   inBlackList;     // 是否在黑名单中
	public WealthInfo   wealth;     // 财富等级
	public PopularityInfo popularity; // 人气等级

	public ArrayList<UserTitle> userTitles; // 用户称号
	public boolean   seeDynamic;      // 用户是否允许通知我动态
	public int       family;          // 用户家族id
	public int       agentLevel;      // 代理级别
	public int       agentPrice;      // 代理价格

	public Accessory avatarBox;       // 头像框
	public Accessory mount;           // 坐骑
	public Accessory chatBox;         // 聊天框
	public Accessory songBox;         // 歌声框
	public UserInfo() {}
	/**
	 * Parses jobj at once, so every rule of fillFromJson applies, including the update of the
	 * shared area cache.
	 */
	public UserInfo(JSONObject jobj) {
		fillFromJson(jobj);
	}

	/**
	 * Returns the avatar frame url only when the frame exists and its show flag is set; otherwise
	 * it returns an empty string.
	 */
	public final String getAvatarName() {
		if (avatarBox == null || !avatarBox.show) {
			return "";
		}
		return avatarBox.url;
	}

	/**
	 * A non-empty remark wins; an empty or null remark falls back to nickname, which may itself be
	 * null.
	 */
	public final String getDisplayName() {
		if (!TextUtils.isEmpty(remark)) {
			return remark;
		}
		return nickname;
	}

	public final String getChatBoxName() {
		if (chatBox == null || !chatBox.show) {
			return "";
		}
		return chatBox.url;
	}

	/**
	 * Stores the raw code, then resolves areaName: first from the shared AreaHelper map, then from
	 * a resource array, and anything unresolved gets the placeholder name "-".
	 */
	public final void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
		Area area = null;
		SparseArray<Area> mapAreas = AreaHelper.getInstance().areasById;
		// Stays -1 when parsing fails, for example for "" from a missing area key or for null, so
		// such codes go straight to the placeholder.
		int areaId = -1;
		try {
			areaId = Integer.parseInt(areaCode);
		} catch (Exception e) {

		}
		// Zero is treated like an unparsable code and is never looked up.
		if (areaId != -1 && areaId != 0) {
			area = mapAreas.get(areaId, null);

			if (area == null) {
				//查找省份
				Area[] areas;
				// Ids above 158000 are searched in the tw_cities array and all others in
				// all_areas; this linear scan runs only on a cache miss.
				if (areaId > 158000) {
					areas = AreaHelper.getAreasFromResource(R.array.tw_cities);
				} else {
					areas = AreaHelper.getAreasFromResource(R.array.all_areas);
				}
				for (Area c : areas) {
					if (c.id == areaId) {
						area = c;
						break;
					}
				}
				if (area != null) {
					// Caches a hit in the shared map so later users with the same code skip the
					// scan; misses are not cached and are scanned again each time.
					mapAreas.put(areaId, area);
				}
			}
		}
		// Example: code "abc" gives areaId -1, no lookup and area (0, "-"), so areaName becomes
		// "-".
		if (area == null){
			area = new Area(0, "-");
		}
		String name = area.name;
		// Any resolved id above 158000 gets the localized label, one space, then the city name;
		// the placeholder has id 0 and gets no prefix.
		if (area.id > 158000) {
			// Loaded from resources once and kept in the static field for all instances.
			if (taiwanLabel == null) {
				taiwanLabel = AppApplication.getAvalibleContext().getResources().getString(R.string.taiwan);
			}
			areaName = taiwanLabel +" "+ name;

		} else {
			areaName = name;
		}
	}

	/**
	 * Codes 1 to 4 select avatar frame, mount, chat frame and song frame; any other code is
	 * ignored and leaves all four unchanged.
	 */
	public final void setAccessory(int type, Accessory accessory) {
		switch (type) {
		case 1:
			avatarBox = accessory;
			break;
		case 2:
			mount = accessory;
			break;
		case 3:
			chatBox = accessory;
			break;
		case 4:
			songBox = accessory;
			break;
		default:
			break;
		}
	}

	/**
	 * Assigns every instance field, so lists, level objects and accessories are shared with
	 * userinfo rather than duplicated, and areaName is taken as is instead of being resolved
	 * again. A null userinfo throws NullPointerException on the first read.
	 */
	public final void copyFrom(UserInfo userinfo) {
		uid      = userinfo.uid;
		sign     = userinfo.sign;
		areaCode = userinfo.areaCode;
		areaName = userinfo.areaName;
		nickname = Constants.removeNewlines(userinfo.nickname);
		remark   = userinfo.remark;
		fanNum   = userinfo.fanNum;
		focusNum = userinfo.focusNum;
		sex      = userinfo.sex;
		fanType  = userinfo.fanType;
		songNum  = userinfo.songNum;
		isFan    = userinfo.isFan;
		birth    = userinfo.birth;
		head     = userinfo.head;
		headRaw  = userinfo.headRaw;
		level    = userinfo.level;
		packetAuth = userinfo.packetAuth;
		superShare = userinfo.superShare;
		photos   = userinfo.photos;
		medals   = userinfo.medals;
		gifts    = userinfo.gifts;
		bean     = userinfo.bean;
		point    = userinfo.point;
		seeDynamic = userinfo.seeDynamic;
		ticketCount = userinfo.ticketCount;
		inBlackList = userinfo.inBlackList;
		wealth   = userinfo.wealth;
		popularity = userinfo.popularity;
		userTitles = userinfo.userTitles;
		agentLevel = userinfo.agentLevel;
		agentPrice = userinfo.agentPrice;
		family   = userinfo.family;
		avatarBox = userinfo.avatarBox;
		mount     = userinfo.mount;
		chatBox   = userinfo.chatBox;
		songBox   = userinfo.songBox;
	}

	/**
	 * Scalars, gifts and accessories are overwritten on every call. Photos, medals, popularity,
	 * wealth, titles and agent fields keep their earlier values when their keys are absent, so a
	 * reused instance carries them over from the previous call.
	 */
	public final void fillFromJson(JSONObject jobj) {
		this.bean        = jobj.optInt    ("bean");               // 虚拟币
		this.point       = jobj.optInt    ("point");               // 积分
		this.uid         = jobj.optInt    ("uid");
		this.sign        = jobj.optString ("sign");                // 个性签名
		this.nickname    = Constants.removeNewlines(jobj.optString ("nickname"));            // 昵称
		this.remark      = jobj.optString ("remark");              // 备注
		// Goes through setAreaCode so that areaName is resolved too; a missing key yields "" and
		// so the placeholder name.
		setAreaCode(jobj.optString("area"));              // 区域码
		this.sex         = jobj.optInt    ("sex");                 // 性别
		this.birth       = jobj.optString ("birth", "");   // 出生日期
		this.fanNum      = jobj.optInt    ("fanNum");              // 粉丝数	
		this.focusNum    = jobj.optInt    ("focusNum");            // 关注数
		this.head        = jobj.optString ("head");                // 头像url
		this.headRaw        = jobj.optString ("headRaw");                // 原始头像
		this.isFan       = jobj.optBoolean("isFan");               // 是否关注
		this.fanType       = jobj.optInt("fanType");              // 关注类型
		// Only the integer 1 maps to true; 0, a missing key or any other number give false.
		this.seeDynamic       = jobj.optInt("seeDynamic") == 1;              // 用户是否允许通知我动态
		this.songNum       = jobj.optInt("songNum");
		this.family       = jobj.optInt("family");
		this.level        = jobj.optInt("level", -1); // 等级


		JSONArray pArray = jobj.optJSONArray("photoWall");
		// An absent or empty photoWall keeps the previous photos list, which is null on a fresh
		// instance.
		if (pArray != null && pArray.length() > 0) {
			this.photos = new ArrayList<PhotoInfo>();
			for (int i = 0, len = pArray.length(); i < len; i++) {
				PhotoInfo photo = new PhotoInfo(pArray.optJSONObject(i));
				this.photos.add(photo);
			}
		}

		JSONArray badges = jobj.optJSONArray("badgeInfo");
		if (badges != null && badges.length() > 0) {
			int len = badges.length();
			medals = new ArrayList<MedalInfo>(len);
			for (int i = 0; i < len; i++) {
				MedalInfo medal = new MedalInfo(badges.optJSONObject(i));
				// Keeps only badges whose endTime, in epoch seconds, has not passed; for example,
				// at now = 1000 a badge ending at 999 is dropped and one ending at 1000 is kept.
				if ((System.currentTimeMillis() / 1000) <= medal.endTime) {
					medals.add(medal);
				}
			}
		}
		// giftInfo is read as a string of JSON and parsed with the List<GiftInfo> token; a missing
		// key gives an empty string, for which Gson returns null, so gifts becomes null.
		String giftInfo = jobj.optString("giftInfo");
		Type listType = new GiftListTypeToken().getType();
		gifts = GsonTools.gson.fromJson(giftInfo, listType);

		packetAuth = jobj.optBoolean("packetAuth");
		superShare = jobj.optBoolean("superShare");
		inBlackList = jobj.optBoolean("inBlackList");
		JSONObject designation = jobj.optJSONObject("designation");
		if (designation != null) {
			// isNull is true for a missing key or a JSON null, so each level object is created
			// only when the server sent a value.
			if (!designation.isNull("popularity")) {
				popularity = new PopularityInfo();
				popularity.jsonToObject(designation.optJSONObject("popularity"));
			}
			if (!designation.isNull("wealth")) {
				wealth = new WealthInfo();
				wealth.jsonToObject(designation.optJSONObject("wealth"));
			}
		}
		JSONArray jarr = jobj.optJSONArray("userTitleList");
		if (jarr != null) {
			ArrayList<UserTitle> titles = new ArrayList<>();
			for (int i = 0, len = jarr.length(); i < len; i++) {
				JSONObject jo = jarr.optJSONObject(i);
				UserTitle t = null;
				// A non-object element makes jo null, so the first optInt throws and the catch
				// drops that entry instead of aborting the whole parse.
				try {
					t = new UserTitle();
					t.id = jo.optInt("id");
					t.name = jo.optString("name");
					t.desc = jo.optString("desc");
					t.tag = jo.optString("tag");
					t.url = jo.optString("url");
					t.overdue = jo.optBoolean("overdue");
					t.endTime = jo.optLong("endTime");
					t.firstTime = jo.optLong("firstTime");
					t.weight = jo.optInt("weight");
					t.showTime = jo.optLong("show");
				} catch (Exception e){
					e.printStackTrace();
					t = null;
				}
				if (t != null) {
					titles.add(t);
				}
			}
			// A present but empty array still replaces userTitles with an empty list; the titles
			// are then ordered by firstTime, newest first, through UserTitle.compareTo.
			userTitles = titles;
			Collections.sort(userTitles);
		}
		JSONObject agentObject = jobj.optJSONObject("agentInfo");
		// Agent level and price change only when agentInfo is an object; otherwise the earlier
		// values stay.
		if (agentObject != null) {
			agentLevel = agentObject.optInt("level");
			agentPrice = agentObject.optInt("price");
		}
		// Reassigned on every call from whatever Accessory.fromJson returns for the nested object,
		// or for null when the key is absent.
		avatarBox = Accessory.fromJson(jobj.optJSONObject("avatarBox"));
		mount     = Accessory.fromJson(jobj.optJSONObject("mount"));
		chatBox   = Accessory.fromJson(jobj.optJSONObject("chatBox"));
		songBox   = Accessory.fromJson(jobj.optJSONObject("songBox"));
	}

	@Override
	public void toObject(JSONObject jobj) {
		fillFromJson(jobj);
	}

	@Override
	public String toString() {
		return "[uid:" + this.uid + ",name:" + this.nickname + ", avatar:" + this.head + "]";
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(sign);
		dest.writeString(areaCode);
		dest.writeString(areaName);
		dest.writeString(nickname);
		dest.writeString(remark);
		dest.writeInt(focusNum);
		dest.writeInt(fanNum);
		dest.writeInt(sex);
		dest.writeInt(fanType);
		dest.writeInt(songNum);
		// isFan travels as a byte while the other flags use ints, so the reader must use readByte
		// for this one only.
		dest.writeByte((byte)(isFan ? 1 : 0));
		dest.writeString(birth);
		dest.writeString(head);
		dest.writeString(headRaw);
		// Medals use the untyped list form and are read back with readArrayList and MedalInfo's
		// class loader; the other lists are typed.
		dest.writeList(medals);
		dest.writeTypedList(photos);
		dest.writeTypedList(gifts);
		dest.writeInt(level);
		dest.writeInt(bean);
		dest.writeInt(point);
		dest.writeInt(ticketCount);
		dest.writeInt(packetAuth ? 1 : 0);
		dest.writeInt(superShare ? 1 : 0);
		dest.writeInt(inBlackList ? 1 : 0);
		dest.writeParcelable(wealth, flags);
		dest.writeParcelable(popularity, flags);
		dest.writeTypedList(userTitles);
		dest.writeInt(seeDynamic ? 1 : 0);
		dest.writeInt(family);
		dest.writeInt(agentLevel);
		dest.writeInt(agentPrice);
		dest.writeParcelable(avatarBox, flags);
		dest.writeParcelable(mount, flags);
		dest.writeParcelable(chatBox, flags);
		dest.writeParcelable(songBox, flags);
	}

	/**
	 * Rebuilds a UserInfo in writeToParcel's exact order; areaName comes from the parcel, so
	 * setAreaCode and its lookup do not run.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			UserInfo userinfo = new UserInfo();
			userinfo.uid    = source.readInt();
			userinfo.sign   = source.readString();
			userinfo.areaCode = source.readString();
			userinfo.areaName = source.readString();
			userinfo.nickname = source.readString();
			userinfo.nickname = Constants.removeNewlines(userinfo.nickname);
			userinfo.remark = source.readString();
			userinfo.focusNum = source.readInt();
			userinfo.fanNum=source.readInt();
			userinfo.sex=source.readInt();
			userinfo.fanType=source.readInt();
			userinfo.songNum=source.readInt();
			userinfo.isFan=source.readByte() != 0;
			userinfo.birth=source.readString();
			userinfo.head=source.readString();
			userinfo.headRaw=source.readString();
			userinfo.medals = source.readArrayList(MedalInfo.class.getClassLoader());
			userinfo.photos = source.createTypedArrayList(PhotoInfo.CREATOR);
			userinfo.gifts  = source.createTypedArrayList(GiftInfo.CREATOR);
			userinfo.level = source.readInt();
			userinfo.bean = source.readInt();
			userinfo.point = source.readInt();
			userinfo.ticketCount = source.readInt();
			userinfo.packetAuth = source.readInt() == 1;
			userinfo.superShare = source.readInt() == 1;
			userinfo.inBlackList = source.readInt() == 1;
			userinfo.wealth = source.readParcelable(WealthInfo.class.getClassLoader());
			userinfo.popularity = source.readParcelable(PopularityInfo.class.getClassLoader());
			userinfo.userTitles = source.createTypedArrayList(UserTitle.CREATOR);
			userinfo.seeDynamic = source.readInt() == 1;
			userinfo.family = source.readInt();
			userinfo.agentLevel = source.readInt();
			userinfo.agentPrice = source.readInt();
			userinfo.avatarBox = source.readParcelable(Accessory.class.getClassLoader());
			userinfo.mount = source.readParcelable(Accessory.class.getClassLoader());
			userinfo.chatBox = source.readParcelable(Accessory.class.getClassLoader());
			userinfo.songBox = source.readParcelable(Accessory.class.getClassLoader());
			return userinfo;
		}
		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
	/**
	 * Cached localized label shared by all instances; it stays null until setAreaCode first
	 * resolves an id above 158000.
	 */
	public static String taiwanLabel;
}
