package com.daltano.app.senior.custom.groups;

/**
 * Final group type of JET groups. It adds nothing to BaseGroup's inherited data.
 */
public final class JetGroup extends BaseGroup {
}
