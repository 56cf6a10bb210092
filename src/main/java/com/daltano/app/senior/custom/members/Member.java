/*
 * Abstract base for member models that adds a delete-visibility flag, which subclasses expose
 * through isDeleteVisible. It also overrides save so that a plain GroupMember copy is persisted
 * instead of the subclass. When that copy has a location log, the log is saved first, under this
 * member's id.
 */
package com.daltano.app.senior.custom.members;

import com.daltano.app.junior.models.GroupMember;
import com.daltano.app.junior.models.LocationLogParent;

import java.io.Serializable;

public abstract class Member extends GroupMember implements Serializable {
    public void setDeleteVisible(boolean isDeleteVisible) {
        this.isDeleteVisible = isDeleteVisible;
    }

    public abstract boolean isDeleteVisible();
    boolean isDeleteVisible = false;
    int selected = -1;
    @Override
    public long save() {
        //create a clone of current model with this current data
        GroupMember groupMember = new GroupMember();
        groupMember.cloneFromAnotherModel(this);
        // The log is stamped with this member's id and saved ahead of the copy. The method returns
        // whatever GroupMember.save gives for the copy.
        LocationLogParent oldLog = groupMember.getLocationLog();
        if (oldLog != null) {
            oldLog.setMemberId(getMemberId());
            oldLog.save();
        }
        return groupMember.save();
    }
}
