package com.daltano.app.senior.custom.groups;

/**
 * Final group type of NEW_BIZZ and NEWBIZ1 groups; its plain members get ParentMember cards, like
 * BizGroup's. It adds nothing to BaseGroup's inherited data.
 */
public final class NewBizGroup extends BaseGroup {
}
