package com.daltano.app.senior.custom.groups;

/**
 * Final group type of SCHOOL groups. It adds nothing to BaseGroup's inherited data.
 */
public final class SchoolGroup extends BaseGroup {
}
