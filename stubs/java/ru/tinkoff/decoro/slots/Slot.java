package ru.tinkoff.decoro.slots;

/**
 * Small replacement for decoro's Slot (the input-mask library is not served here), written from
 * the app's callers: one position of a mask, either a fixed (hardcoded) character or a place for
 * one digit of input.
 */
public class Slot {

    private final Character hardcodedValue;

    Slot(Character hardcodedValue) {
        this.hardcodedValue = hardcodedValue;
    }

    public boolean hardcoded() {
        return hardcodedValue != null;
    }

    /**
     * The fixed character of a hardcoded slot, null for an input slot.
     */
    public Character getValue() {
        return hardcodedValue;
    }

    /**
     * Whether an input slot takes this character.
     */
    public boolean canInsert(char c) {
        return !hardcoded() && Character.isDigit(c);
    }
}
