package com.daltano.app.vehicle.model

import com.vehicle.app.vd.R

/**
 * Constructor arguments reach the backing fields directly; only later assignments to iconInt or
 * status get the fixed values.
 */
class VehicleHealthModel(var name:String="",
                         var description:String="",
                         var url:String="",
                         private var statusText:String="",
                         status:Int=-1,
                         var statusColor:Int=-1,
                         iconInt:Int=-1){
    // Always stores the tick icon, whatever value is given.
    var iconInt:Int=iconInt
        set(value) {
            field=R.string.icon_tick
        }
    // Always stores 1, whatever value is given.
    var status:Int=status
        set(value) {
            field=1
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

    /**
     * Matches the fields in equals. Instances serve as HashMap keys in the health list, so
     * changing any field after insertion can make the entry unfindable.
     */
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

    override fun toString(): String {
        return "VehicleHealthModel(name=$name, description=$description, url=$url, statusText=$statusText, status=" +
                "$status, statusColor=$statusColor, iconInt=$iconInt)"
    }
}
