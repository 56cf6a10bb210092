/*
 * Final BaseGroup subtype that declares no members of its own.
 */
package com.daltano.app.senior.custom.groups;

public final class SharedGroup extends BaseGroup {
}
