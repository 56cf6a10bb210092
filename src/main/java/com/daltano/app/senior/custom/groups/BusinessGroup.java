/*
 * Final group type with BizGroup's stored config list, adding nothing.
 */
package com.daltano.app.senior.custom.groups;

public final class BusinessGroup extends BizGroup {
}
