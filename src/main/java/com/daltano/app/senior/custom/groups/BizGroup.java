/*
 * Group model that keeps its list of time-setting entries in a field of its own, overriding
 * GroupInfo's accessors to read and write it.
 */
package com.daltano.app.senior.custom.groups;

import com.daltano.app.junior.models.GroupTimeSettingModel;

import java.util.List;

public class BizGroup extends BaseGroup {

    /**
     * Null until setConfigList runs; the setter stores the given list reference without copying
     * it.
     */
    private List<GroupTimeSettingModel> configList;

    @Override
    public List<GroupTimeSettingModel> getConfigList() {
        return configList;
    }

    @Override
    public void setConfigList(List<GroupTimeSettingModel> configList) {
        this.configList = configList;
    }
}
