package com.daltano.app.senior.custom.groups;

/**
 * Final group type of FAMILY groups, and the fallback for a type the app does not know. It adds
 * nothing to BaseGroup's inherited data.
 */
public final class FamilyGroup extends BaseGroup {
}
