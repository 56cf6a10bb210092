/*
 * Abstract base that marks GroupInfo-derived group models as Serializable.
 */
package com.daltano.app.senior.custom.groups;

import com.daltano.app.junior.models.GroupInfo;

import java.io.Serializable;

public abstract class BaseGroup extends GroupInfo implements Serializable {

}
