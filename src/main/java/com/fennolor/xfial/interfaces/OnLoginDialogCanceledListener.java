/*
 * Takes no arguments and is invoked when the login dialog is canceled.
 */
package com.fennolor.xfial.interfaces;

public interface OnLoginDialogCanceledListener {
    void onCanceled();
}
