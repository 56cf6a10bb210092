/*
 * Final subclass of StandardGroup that adds no fields or behaviour.
 */
package com.daltano.app.senior.custom.groups;

public final class PremiumGroup extends StandardGroup {
}
