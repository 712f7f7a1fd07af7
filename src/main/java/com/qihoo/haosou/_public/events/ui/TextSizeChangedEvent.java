/*
 * Adds no fields; the size goes to the IntValue constructor, so subscribers read it where IntValue
 * keeps it.
 */
package com.qihoo.haosou._public.events.ui;

import com.qihoo.haosou._public.e.EventModels;

/**
 * The page text size setting changed (1 to 4); delivered to EventModels.IntValue subscribers.
 */
public class TextSizeChangedEvent extends EventModels.IntValue {
    public TextSizeChangedEvent(int size) {
        super(size);
    }
}
