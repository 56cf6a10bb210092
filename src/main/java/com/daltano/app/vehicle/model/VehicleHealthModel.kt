/*
 * Describes one row of the vehicle-health list and loads the list from string-array resources.
 * Rows have value equality over all seven fields. This matters because healthList uses group rows
 * as map keys. It returns an insertion-ordered map that the caller turns into an ordered group
 * list plus children.
 */
package com.daltano.app.vehicle.model

import android.content.Context
import com.vehicle.app.vd.R

/**
 * One row of the vehicle-health list: a group row (a driving-behaviour category) or one of its
 * child rows; healthList builds the list.
 */
class VehicleHealthModel(var name:String="",
                         var description:String="",
                         var url:String="",
                         private var statusText:String="",
                         status:Int=-1,
                         var statusColor:Int=-1,
                         iconInt:Int=-1){
    /**
     * These setters only assign. Because hashCode reads iconInt and status, changing either on a
     * row already used as a map key leaves it stored under its old hash.
     */
    var iconInt:Int=iconInt
        set(value) {
            field=value
        }
    var status:Int=status
        set(value) {
            field=value
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VehicleHealthModel) return false
        return name == other.name &&
                description == other.description &&
                url == other.url &&
                statusText == other.statusText &&
                status == other.status &&
                statusColor == other.statusColor &&
                iconInt == other.iconInt
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + statusText.hashCode()
        result = 31 * result + status
        result = 31 * result + statusColor
        result = 31 * result + iconInt
        return result
    }

    companion object {
        /**
         * The vehicle-health list: each group row (R.array.vehicle_health_groups, in that order)
         * mapped to its child rows (R.array.vehicle_health_children holds one array per group of
         * "name|description" items).
         */
        @JvmStatic
        fun healthList(context: Context): HashMap<VehicleHealthModel, List<VehicleHealthModel>> {
            val resources = context.resources
            val groups = resources.getStringArray(R.array.vehicle_health_groups)
            val children = resources.obtainTypedArray(R.array.vehicle_health_children)
            // A LinkedHashMap keeps the groups in resource order, even though the declared return
            // type is HashMap.
            val result = LinkedHashMap<VehicleHealthModel, List<VehicleHealthModel>>()
            try {
                for (i in groups.indices) {
                    // Group rows differ only by name, so two groups with the same name make equal
                    // keys, and the later one replaces the earlier. If the children entry holds no
                    // resource id, the default 0 is returned and getStringArray(0) throws
                    // Resources.NotFoundException.
                    result[VehicleHealthModel(name = groups[i])] =
                            resources.getStringArray(children.getResourceId(i, 0)).map { item ->
                                val parts = item.split("|", limit = 2)
                                VehicleHealthModel(name = parts[0], description = parts.getOrElse(1) { "" })
                            }
                }
            } finally {
                // The TypedArray is recycled in finally, so it is released even when a lookup
                // throws.
                children.recycle()
            }
            return result
        }
    }

    override fun toString(): String {
        return "VehicleHealthModel(name=$name, description=$description, url=$url, statusText=$statusText, status=" +
                "$status, statusColor=$statusColor, iconInt=$iconInt)"
    }
}
