/*
 * Formats phone numbers with a pattern string in which each '_' stands for one digit and every
 * other character is printed as is. createWatcher wraps the mask in a watcher for live input, and
 * formatNumberPhone applies it once to a stored number; both build the mask through createMask.
 */
package com.norneno.presentation.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public final class PhoneNumberUtils {

    private static final int MIN_LENGTH_PHONE = 8;

    private PhoneNumberUtils() {
    }

    @Nullable
    public static FormatWatcher createWatcher(String mask) {
        // A null or empty pattern gives no watcher, so the caller has to handle null.
        if (TextUtils.isEmpty(mask)) {
            return null;
        } else {
            return new MaskFormatWatcher(
                    createMask(mask)
            );
        }
    }

    public static String formatNumberPhone(String rawNumber, String maskString) {
        // A null number, or one shorter than 8 characters, is returned unchanged and unformatted.
        if (rawNumber != null && rawNumber.length() >= MIN_LENGTH_PHONE) {
            final MaskImpl mask = createMask(maskString);
            mask.insertFront(rawNumber);
            rawNumber = mask.toString();
        }
        return rawNumber;
    }

    private static MaskImpl createMask(String mask) {
        // Makes one slot per pattern character; for "+7 (___)" that is four fixed slots, three
        // digit slots and a fixed ')'.
        final Slot[] slots = new Slot[mask.length()];
        for (int i = 0; i < mask.length(); i++) {
            final char c = mask.charAt(i);
            if (c == '_') {
                slots[i] = PredefinedSlots.digit();
            } else {
                slots[i] = PredefinedSlots.hardcodedSlot(c);
            }
        }
        return MaskImpl.createTerminated(slots);
    }
}
