package com.daltano.app.senior.fragments;

/**
 * The meeting check-in of the maven build: LocationHomeScreen opens it in CommonActivity where the
 * other builds open NewBizzGroupCheckInFrag in AfterHomeActivity, with the same arguments
 * (parentId, memberInfo, groupType, meetingType, groupInfo, selfInfo) and request 670. It is that
 * same screen.
 */
public class NewBizMeetingCheckInFrag extends NewBizzGroupCheckInFrag {
}
