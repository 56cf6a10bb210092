package com.daltano.app.familyhawkutil;

/**
 * Constants shared with the server. Enum names travel as strings (toString) and, where noted,
 * ordinals travel as numbers, so new constants belong at the end.
 */
public final class AppConstants {
    /** The group type this app is built for; sent as "appType". */
    public static final String DEFAULT_GROUP_TYPE = GroupType.VEHICLE.toString();

    /** Destination of the home screen's directions button. */
    public static double directionLatitude;
    public static double directionLongitude;

    private AppConstants() {
    }

    /** Looks a constant up by name, ignoring case; null for null or an unknown name. */
    private static <E extends Enum<E>> E fromString(E[] values, String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        for (E value : values) {
            if (value.name().equalsIgnoreCase(trimmed)) {
                return value;
            }
        }
        return null;
    }

    /** A group's kind, as in GroupInfo.groupType. */
    public enum GroupType {
        FAMILY, FLASH, BUSINESS, COURIER, EWAY, SCHOOL, VEHICLE, NEW_BIZZ, NEWBIZ1, JET;

        public static GroupType getGroupTypeFromString(String name) {
            return fromString(values(), name);
        }
    }

    /** A member's role in a group, as in GroupMember.memberType and a check-in's chkInBy. */
    public enum MemberType {
        GROUP_ADMIN, MEMBER, SUBMEMBER, DRIVER, ATTENDER, VEHICLE, PLACE, CUSTOMER, HW_ASSET;

        public static MemberType getMemberTypeFromString(String name) {
            return fromString(values(), name);
        }
    }

    /**
     * A check-in's or trip's status, as in CheckInModel.chkType. The server's
     * "checkInTypeOrdinal" indexes values.
     */
    public enum CheckInStatus {
        PENDING, ASSIGNED, READY, START, START_JOURNEY, REACHED, REACHED_SCHOOL, STARTED_FROM_SCHOOL,
        PICKED_UP, DROPPED, FORCE_DROPPED, ABSENT, UNAVAILABLE, COMPLETE, COMPLETE_JOURNEY,
        TRANSACTION_COMPLETED, NFCTAG;

        public static final CheckInStatus[] values = values();

        public static CheckInStatus getCheckInFromString(String name) {
            return fromString(values, name);
        }
    }

    /** Licence type of an account, compared with the server's licenseType. */
    public enum AccountType {
        BUSINESS_TRIAL
    }

    /** A business group's meeting voice recording; the ordinal is the group's meetingType. */
    public enum RecordMode {
        RECORD_OFF, RECORD_OPTIONAL
    }

    /** Locate365 auto-service plan tiers. */
    public enum VehicleTier {
        CAR_PREMIUM, CAR_STANDARD, BIKE_PREMIUM, BIKE_STANDARD
    }

    /** Kinds of push notification, as in NotificationModel.notificationType. */
    public enum PushType {
        ALERT, NEWS, PANIC, RSA_PFU_PAYMENT
    }

    /** How an alert reaches the user; ordinals are the setting's inApp / email / sms values. */
    public enum NotificationType {
        NONE, IN_APP, EMAIL, SMS
    }

    /** Alerts the user can configure; the ordinal is sent as eventType. */
    public enum NotificationSetting {
        OVER_SPEED, TEMPERATURE;

        /** null when ordinal is out of range. */
        public static NotificationSetting getNotificationSettingFromOrdinal(int ordinal) {
            NotificationSetting[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
        }
    }

    /** Kinds of alert in the alert report; the ordinal is sent as alertType. */
    public enum AlertType {
        OVER_SPEED, TEMPERATURE
    }

    /** What an OBD device pin is wired to; the ordinal is sent as pinType. */
    public enum PinType {
        FUEL("Fuel"), TEMPERATURE("Temperature"), DOOR("Door"), IGNITION("Ignition");

        private final String label;

        PinType(String label) {
            this.label = label;
        }

        public String getPinTypeString() {
            return label;
        }

        /**
         * The label of a pin type as the server gives it back (its ordinal or its name); the text
         * itself when it is neither.
         */
        public static String getPinTypeString(String pinType) {
            if (pinType == null) {
                return null;
            }
            PinType[] values = values();
            try {
                int ordinal = Integer.parseInt(pinType.trim());
                if (ordinal >= 0 && ordinal < values.length) {
                    return values[ordinal].label;
                }
            } catch (NumberFormatException e) {
                PinType byName = fromString(values, pinType);
                if (byName != null) {
                    return byName.label;
                }
            }
            return pinType;
        }
    }

    /** Which group types the group-creation screen offers; compared with the display group. */
    public enum FilterScope {
        FAMILY
    }

    /**
     * Media kinds of a meeting report, one more than the report's attachment type: TWO audio,
     * THREE images, FOUR call recording, FIVE audio with images, SIX call recording with images.
     */
    public static final class SensorIdConstants {
        public static final int ID_TWO = 2;
        public static final int ID_THREE = 3;
        public static final int ID_FOUR = 4;
        public static final int ID_FIVE = 5;
        public static final int ID_SIX = 6;

        private SensorIdConstants() {
        }
    }
}
