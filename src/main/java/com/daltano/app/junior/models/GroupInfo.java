/*
 * Holds one group both as a Sugar ORM row and as a Serializable object, keyed by a unique groupId.
 * initJson copies values from a JSON object into an existing instance, touching only keys that are
 * present, so anything missing keeps its earlier value. It also turns each configList entry into a
 * GroupTimeSettingModel with a display string built using the Context. isVehicle and isNewBiz
 * compare groupType with AppConstants.GroupType names, and isGroupSelected reads the int selected
 * flag.
 */
package com.daltano.app.junior.models;

import android.content.Context;
import android.text.TextUtils;

import com.daltano.app.familyhawkutil.AppConstants;
import com.daltano.app.familyhawkutil.AppUtils;
import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends SugarRecord implements Serializable {

	/**
	 * Protected rather than private, and never filled by initJson; it is set only through
	 * setGroupMembers.
	 */
	protected List<GroupMember> groupMembers;
	private String groupName;
	private int selected;
	/**
	 * Sugar ORM gives this column a unique constraint, so two saved rows cannot share a groupId.
	 */
	@Unique
	private long groupId;
	private long adminId;
	private String inviteCode;
	private long inviteCodeExpiry;
	private String adminName;
	private long createdTime;
	private String routeUrl;
	private String timeZoneId;
	private String distanceUrl;

	private List<GroupTimeSettingModel> configList;
	private String groupType;
	/**
	 * Starts at -1 rather than 0, so it stays -1 unless setMeetingType is called or the JSON has a
	 * meetingType key.
	 */
	private int meetingType = -1;
	private long rsaId;
	private String adminMobile;
	private boolean isAdEnabled;
	private boolean encryption;

	/**
	 * Numeric and boolean keys use opt readers, so a present but unreadable value becomes 0 or
	 * false instead of throwing. A JSONException comes from the get readers instead: for example,
	 * when configList is not an array or one of its entries is not an object. Parsing then stops
	 * partway, leaving the fields set so far already changed.
	 */
	public static void initJson(JSONObject object, GroupInfo singleGroup,
			Context context) throws JSONException {
		if (object.has("groupType")){
			singleGroup.setGroupType(object.getString("groupType"));
		}
		if (object.has("groupName"))
			singleGroup.setGroupName(object.getString("groupName"));
		if (object.has("groupId"))
			singleGroup.setGroupId(object.optLong("groupId"));
		if (object.has("meetingType"))
			singleGroup.setMeetingType(object.optInt("meetingType"));
		if (object.has("rsaId"))
			singleGroup.setRsaId(object.optLong("rsaId"));
		if (object.has("groupAdminId"))
			singleGroup.setAdminId(object.optLong("groupAdminId"));
		// adminEmailId is used only when adminName is absent. If both are present, adminName wins.
		if (object.has("adminName"))
			singleGroup.setAdminName(object.getString("adminName"));
		else if (object.has("adminEmailId"))
			singleGroup.setAdminName(object.getString("adminEmailId"));
		if (object.has("timeZoneId"))
			singleGroup.setTimeZoneId(object.getString("timeZoneId"));
		if (object.has("configList")) {
			JSONArray configList = object.getJSONArray("configList");
			// An empty array leaves the previous configList in place rather than clearing it. For
			// example, "configList": [] on a group that already has two settings keeps those two.
			if (configList.length() > 0) {
				List<GroupTimeSettingModel> groupTimeSettings = new ArrayList<>();
				for (int i = 0; i < configList.length(); i++) {
					JSONObject jsonObject = configList.getJSONObject(i);
					GroupTimeSettingModel timeSettingModel = new GroupTimeSettingModel();
					if (jsonObject.has("configId"))
						timeSettingModel.setConfigId(jsonObject.optLong("configId"));
					if (jsonObject.has("startTime"))
						timeSettingModel.setStartTime(jsonObject.optLong("startTime"));
					if (jsonObject.has("endTime"))
						timeSettingModel.setEndTime(jsonObject.optLong("endTime"));
					if (jsonObject.has("days"))
						timeSettingModel.setDays(jsonObject.getString("days"));
					// Runs after the key checks, so the formatter sees the parsed values. Any key
					// missing from this entry leaves that property at the new model's default.
					timeSettingModel.setDisplayString(AppUtils.formatTimeSettingText(timeSettingModel, context));
					groupTimeSettings.add(timeSettingModel);

				}
				singleGroup.setConfigList(groupTimeSettings);
			}
		}
		if (object.has("createdTime"))
			singleGroup.setCreatedTime(object.optLong("createdTime"));
		// group members are not parsed here
		object.has("groupMembers");
		// A present value that cannot be read as a boolean yields false, which turns ads off.
		if (object.has("isAdEnabled"))
			singleGroup.setAdEnabled(object.optBoolean("isAdEnabled"));

		if (object.has("encryption"))
			singleGroup.setEncryption(object.optBoolean("encryption"));
	}

	public int getMeetingType() {
		return meetingType;
	}

	public void setMeetingType(int meetingType) {
		this.meetingType = meetingType;
	}

	public String getAdminMobile() {
		return adminMobile;
	}

	public void setAdminMobile(String adminMobile) {
		this.adminMobile = adminMobile;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public long getRsaId() {
		return rsaId;
	}

	public void setRsaId(long rsaId) {
		this.rsaId = rsaId;
	}

	public List<GroupTimeSettingModel> getConfigList() {
		return configList;
	}

	public void setConfigList(List<GroupTimeSettingModel> configList) {
		this.configList = configList;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * A null or empty groupType gives false. Otherwise the match is an exact, case-sensitive
	 * comparison with the VEHICLE constant's toString.
	 */
	public boolean isVehicle() {
		if (TextUtils.isEmpty(groupType))
			return false;
		if (groupType.equals(AppConstants.GroupType.VEHICLE.toString()))
			return true;

		return false;
	}

	/**
	 * True when groupType equals either NEW_BIZZ or NEWBIZ1 exactly. A null or empty groupType
	 * gives false.
	 */
	public boolean isNewBiz() {
		if (TextUtils.isEmpty(groupType))
			return false;
		if (groupType.equals(AppConstants.GroupType.NEW_BIZZ.toString())
				|| groupType.equals(AppConstants.GroupType.NEWBIZ1.toString()))
			return true;

		return false;
	}

	public long getAdminId() {
		return adminId;
	}

	public void setAdminId(long adminId) {
		this.adminId = adminId;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public long getInviteCodeExpiry() {
		return inviteCodeExpiry;
	}

	public void setInviteCodeExpiry(long inviteCodeExpiry) {
		this.inviteCodeExpiry = inviteCodeExpiry;
	}

	public List<GroupMember> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(List<GroupMember> groupMembers) {
		this.groupMembers = groupMembers;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * Only the value 1 counts as selected; 0, -1, 2 or any other int reads as not selected.
	 */
	public boolean isGroupSelected() {
		return selected == 1;
	}

	public String getRouteUrl() {
		return routeUrl;
	}

	public void setRouteUrl(String routeUrl) {
		this.routeUrl = routeUrl;
	}

	public boolean isAdEnabled() {
		return isAdEnabled;
	}

	public void setAdEnabled(boolean isAdEnabled) {
		this.isAdEnabled = isAdEnabled;
	}

	public String getDistanceUrl() {
		return distanceUrl;
	}

	public void setDistanceUrl(String distanceUrl) {
		this.distanceUrl = distanceUrl;
	}

	public boolean isEncryption() {
		return encryption;
	}

	public void setEncryption(boolean encryption) {
		this.encryption = encryption;
	}

	/**
	 * Embeds the full toString of groupMembers and configList, so the output grows with the size
	 * of those lists and prints "null" for a list never set.
	 */
	@Override
	public String toString() {
		return "GroupInfo{" +
				"groupMembers=" + groupMembers +
				", isAdEnabled=" + isAdEnabled +
				", groupName='" + groupName + '\'' +
				", selected=" + selected +
				", groupId=" + groupId +
				", adminId=" + adminId +
				", inviteCode='" + inviteCode + '\'' +
				", inviteCodeExpiry=" + inviteCodeExpiry +
				", adminName='" + adminName + '\'' +
				", createdTime=" + createdTime +
				", routeUrl='" + routeUrl + '\'' +
				", timeZoneId='" + timeZoneId + '\'' +
				", distanceUrl='" + distanceUrl + '\'' +
				", configList=" + configList +
				", groupType='" + groupType + '\'' +
				", meetingType=" + meetingType +
				", adminMobile='" + adminMobile + '\'' +
				", rsaId=" + rsaId +
				", encryption=" + encryption +
				'}';
	}
}
