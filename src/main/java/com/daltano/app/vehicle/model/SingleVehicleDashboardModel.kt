/*
 * Holds one vehicle's driving scores with value equality. equals and hashCode both cover all six
 * fields, including the private name and rating, so equal objects hash alike.
 */
package com.daltano.app.vehicle.model

/**
 * A vehicle's driving scores (hard acceleration, hard braking, speeding, idling) and rating; -1 is
 * every number's default.
 */
class SingleVehicleDashboardModel(private var name:String="",
                                  hardAcceleration:Int=-1,
                                  hardBreaking:Int=-1,
                                  speeding:Int=-1,
                                  idling:Int=-1,
                                  private var rating:Int=-1
){
    /**
     * These setters only assign, so the four scores act as plain mutable properties. Changing one
     * after the object is used as a hash key leaves it stored under its old hash.
     */
    var hardAcceleration:Int=hardAcceleration
        set(value) {
            field=value
        }
    var hardBreaking:Int=hardBreaking
        set(value) {
            field=value
        }
    var speeding:Int=speeding
        set(value) {
            field=value
        }
    var idling:Int=idling
        set(value) {
            field=value
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SingleVehicleDashboardModel) return false
        return name == other.name &&
                hardAcceleration == other.hardAcceleration &&
                hardBreaking == other.hardBreaking &&
                speeding == other.speeding &&
                idling == other.idling &&
                rating == other.rating
    }

    /**
     * Each step multiplies by 31 and adds the next field, and Int arithmetic wraps on overflow.
     * For name "A" (hash 65) and every score -1, the value runs 65, 2014, 62433, 1935422,
     * 59998081, 1859940510.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + hardAcceleration
        result = 31 * result + hardBreaking
        result = 31 * result + speeding
        result = 31 * result + idling
        result = 31 * result + rating
        return result
    }

    override fun toString(): String {
        return "SingleVehicleDashboardModel(name=$name, hardAcceleration=$hardAcceleration, hardBreaking=$hardBreaking" +
                ", speeding=$speeding, idling=$idling, rating=$rating)"
    }
}
