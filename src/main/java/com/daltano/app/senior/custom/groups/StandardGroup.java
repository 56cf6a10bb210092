/*
 * Non-final BaseGroup subtype adding nothing; PremiumGroup builds on it.
 */
package com.daltano.app.senior.custom.groups;

public class StandardGroup extends BaseGroup {
}
