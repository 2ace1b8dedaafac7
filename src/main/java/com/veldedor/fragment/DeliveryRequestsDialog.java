package com.veldedor.fragment;

/**
 * The home fragment showing the deg-deg delivery requests in a dialog, as the request rows see
 * it: a row closes the dialog before opening its request.
 */
public interface DeliveryRequestsDialog {

    /**
     * Closes the dialog holding the request rows.
     */
    void dismissDegDegDialog();
}
