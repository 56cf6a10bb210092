package com.daltano.app.familyhawkutil;

import static org.junit.Assert.assertEquals;

import com.daltano.app.senior.custom.groups.BizGroup;
import com.daltano.app.senior.custom.groups.CourierGroup;
import com.daltano.app.senior.custom.groups.FamilyGroup;
import com.daltano.app.senior.custom.groups.FlashGroup;
import com.daltano.app.senior.custom.groups.JetGroup;
import com.daltano.app.senior.custom.groups.NewBizGroup;
import com.daltano.app.senior.custom.groups.SchoolGroup;
import com.daltano.app.senior.custom.groups.VehicleGroup;
import com.daltano.app.senior.custom.members.AssetMember;
import com.daltano.app.senior.custom.members.CustomerMember;
import com.daltano.app.senior.custom.members.DefaultMember;
import com.daltano.app.senior.custom.members.GroupAdminMember;
import com.daltano.app.senior.custom.members.ParentMember;
import com.daltano.app.senior.custom.members.PlaceMember;
import com.daltano.app.senior.custom.members.StaffMember;
import com.daltano.app.senior.custom.members.VehicleMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The group kind made for each server group type, and the member kind for each role.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndMemberKindTest {

    private static Class<?> groupFor(String type) {
        return AppUtils.getGroupForType(type).getClass();
    }

    @Test
    public void groupKindFollowsType() {
        assertEquals(FamilyGroup.class, groupFor("FAMILY"));
        assertEquals(BizGroup.class, groupFor("BUSINESS"));
        assertEquals(CourierGroup.class, groupFor("COURIER"));
        assertEquals(CourierGroup.class, groupFor("EWAY"));
        assertEquals(FlashGroup.class, groupFor("FLASH"));
        assertEquals(VehicleGroup.class, groupFor("VEHICLE"));
        assertEquals(SchoolGroup.class, groupFor("SCHOOL"));
        assertEquals(NewBizGroup.class, groupFor("NEW_BIZZ"));
        assertEquals(NewBizGroup.class, groupFor("NEWBIZ1"));
        assertEquals(JetGroup.class, groupFor("JET"));
        // A type this build does not know is shown as a family group.
        assertEquals(FamilyGroup.class, groupFor("SOMETHING_NEW"));
    }

    @Test
    public void memberKindFollowsRole() {
        AppConstants.MemberType[] roles = {
                AppConstants.MemberType.GROUP_ADMIN, AppConstants.MemberType.SUBMEMBER,
                AppConstants.MemberType.DRIVER, AppConstants.MemberType.ATTENDER,
                AppConstants.MemberType.VEHICLE, AppConstants.MemberType.PLACE,
                AppConstants.MemberType.CUSTOMER, AppConstants.MemberType.HW_ASSET, null};
        Class<?>[] kinds = {
                GroupAdminMember.class, ParentMember.class,
                StaffMember.class, StaffMember.class,
                VehicleMember.class, PlaceMember.class,
                CustomerMember.class, AssetMember.class, DefaultMember.class};
        for (int i = 0; i < roles.length; i++) {
            assertEquals(String.valueOf(roles[i]), kinds[i],
                    AppUtils.getMemberForRole(roles[i], new FamilyGroup()).getClass());
        }
    }

    @Test
    public void plainMemberOfBusinessGroupsIsParentMember() {
        AppConstants.MemberType member = AppConstants.MemberType.MEMBER;
        assertEquals(ParentMember.class, AppUtils.getMemberForRole(member, new BizGroup()).getClass());
        assertEquals(ParentMember.class, AppUtils.getMemberForRole(member, new NewBizGroup()).getClass());
        assertEquals(DefaultMember.class, AppUtils.getMemberForRole(member, new SchoolGroup()).getClass());
        assertEquals(DefaultMember.class, AppUtils.getMemberForRole(member, null).getClass());
    }
}
