package ru.tinkoff.decoro.watchers;

import ru.tinkoff.decoro.MaskImpl;

/**
 * Small replacement for decoro's MaskFormatWatcher (the input-mask library is not served here):
 * a FormatWatcher with one fixed mask.
 */
public class MaskFormatWatcher extends FormatWatcher {

    private final MaskImpl mask;

    public MaskFormatWatcher(MaskImpl mask) {
        this.mask = mask;
    }

    @Override
    protected MaskImpl createMask() {
        return new MaskImpl(mask);
    }
}
