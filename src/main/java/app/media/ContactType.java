package app.media;

/**
 * How a subscription form reaches the user; NONE when the unit asks for no contact.
 */
public enum ContactType {
    EMAIL, SMS, PHONE, NONE;

    public static ContactType fromName(String name) {
        for (ContactType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }

    public boolean isEmail() {
        return this == EMAIL;
    }

    public boolean isSms() {
        return this == SMS;
    }

    public boolean isPhone() {
        return this == PHONE;
    }
}
