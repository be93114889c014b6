/*
 * A callback with no arguments: the dialog reports only that the button was pressed.
 */
package com.fentevo.bharatcourier.CommonClasses;

/**
 * Called when a dialog button made by AlertDialogManager is pressed.
 */
public interface ICustomClickListener {
    void onClick();
}
