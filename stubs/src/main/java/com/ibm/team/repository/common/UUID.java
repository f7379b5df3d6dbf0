// Stand-in for the team platform: an item id, compared by its text.
package com.ibm.team.repository.common;

public final class UUID {

    private final String value;

    private UUID(String value) {
        this.value = value;
    }

    public static UUID valueOf(String value) {
        if (value == null || value.isEmpty())
            throw new IllegalArgumentException("empty UUID"); //$NON-NLS-1$
        return new UUID(value);
    }

    public String getUuidValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UUID && ((UUID) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
