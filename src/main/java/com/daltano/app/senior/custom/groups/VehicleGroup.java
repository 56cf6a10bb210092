/*
 * BaseGroup subtype holding a counter starting at zero and an AsyncTask reference.
 */
package com.daltano.app.senior.custom.groups;

import android.os.AsyncTask;

public class VehicleGroup extends BaseGroup {
    int vehicleTaskCount = 0;
    private AsyncTask<String, String, String> fetchVehicleMemberTask = null;
}
