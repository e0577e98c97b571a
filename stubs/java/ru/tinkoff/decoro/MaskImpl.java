package ru.tinkoff.decoro;

import java.util.Arrays;

import ru.tinkoff.decoro.slots.Slot;

/**
 * Small replacement for decoro's MaskImpl (the input-mask library is not served here), written
 * from the app's callers: a terminated mask of digit and hardcoded slots that formats input.
 * Input fills the digit slots in order; characters that are not digits are dropped, except that a
 * character equal to the hardcoded slot at its place is taken as that slot (so "+79..." and
 * "9..." both fit "+7 (___) ..."). Input past the last slot is not kept.
 */
public class MaskImpl {

    private final Slot[] slots;
    private final Character[] values;
    /** Slots taken by the input: filled digit slots and hardcoded slots the input matched. */
    private int length;

    private MaskImpl(Slot[] slots) {
        this.slots = slots;
        this.values = new Character[slots.length];
    }

    public MaskImpl(MaskImpl mask) {
        this.slots = mask.slots;
        this.values = Arrays.copyOf(mask.values, mask.values.length);
        this.length = mask.length;
    }

    public static MaskImpl createTerminated(Slot[] slots) {
        return new MaskImpl(slots);
    }

    /**
     * Puts the input at the front of the mask; digits already entered move behind it.
     *
     * @return the position in toString() right after the input
     */
    public int insertFront(CharSequence input) {
        final StringBuilder previous = new StringBuilder();
        for (Character value : values) {
            if (value != null) {
                previous.append(value);
            }
        }
        Arrays.fill(values, null);
        length = 0;
        int slot = 0;
        for (int i = 0; i < input.length() && slot < slots.length; i++) {
            final char c = input.charAt(i);
            while (slot < slots.length && slots[slot].hardcoded() && slots[slot].getValue() != c) {
                slot++;
            }
            if (slot == slots.length) {
                break;
            }
            if (slots[slot].hardcoded()) {
                length = ++slot;
            } else if (slots[slot].canInsert(c)) {
                values[slot++] = c;
                length = slot;
            }
        }
        final int position = slot;
        for (int i = 0; i < previous.length(); i++) {
            while (slot < slots.length && slots[slot].hardcoded()) {
                slot++;
            }
            if (slot == slots.length) {
                break;
            }
            values[slot++] = previous.charAt(i);
            length = slot;
        }
        return position;
    }

    /**
     * The formatted text: every slot up to the last one the input took, empty for no input.
     */
    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(slots[i].hardcoded() ? slots[i].getValue() : values[i]);
        }
        return text.toString();
    }
}
