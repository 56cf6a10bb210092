package com.daltano.app.senior.custom.groups;

/**
 * Final group type of FLASH groups. It adds nothing to BaseGroup's inherited data.
 */
public final class FlashGroup extends BaseGroup {
}
