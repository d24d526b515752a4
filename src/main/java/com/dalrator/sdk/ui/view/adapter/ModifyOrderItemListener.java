package com.dalrator.sdk.ui.view.adapter;

/**
 * Callback with a single notification that an order item has changed.
 */
public interface ModifyOrderItemListener {

    public void onItemChange();
}
