package ru.tinkoff.decoro.slots;

/**
 * Small replacement for decoro's PredefinedSlots (the library is not served here): the two kinds
 * of slot the app's phone masks use.
 */
public final class PredefinedSlots {

    private PredefinedSlots() {
    }

    public static Slot digit() {
        return new Slot(null);
    }

    public static Slot hardcodedSlot(char value) {
        return new Slot(value);
    }
}
