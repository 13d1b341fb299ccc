/*
 * Static helpers that build and immediately show AlertDialogs: plain messages, simple lists,
 * single- and multi-choice lists, and a custom view. The showDialog overloads fill in nulls, and
 * all of them end in the seven-argument version, which does the work. Its parameter order (OK
 * text, cancel text, OK listener, cancel listener, title) differs from the shorter overloads,
 * which put each listener next to its button text. No helper returns the dialog, so callers reach
 * it only through the DialogInterface passed to their listeners.
 */
package com.tortetor.flo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.view.View;

public class alertDialog {

    private static AlertDialog dialog;

    /**
     * This method shows default alert messages in a dialog window
     *
     * @param context
     * @param sMessage
     */
    public static void showDialog(Context context, String sMessage) {
        // With every optional argument null, the result is the message with a single "Ok" button
        // that just closes the dialog.
        showDialog(context, sMessage, null, null, null, null, null);
    }

    /**
     * This method shows default alert messages in a dialog window with given
     * button text
     *
     * @param context
     * @param sMessage
     * @param sOK      - text message for Ok (positive) button
     */
    public static void showDialog(Context context, String sMessage, String sOK) {
        showDialog(context, sMessage, sOK, null, null, null, null);
    }

    /**
     * This method shows default alert messages in a dialog window with given
     * positive button text and its click listener
     *
     * @param context
     * @param sMessage
     * @param sOK       - text message for Ok (positive) button
     * @param listenerOK - listener for Ok (positive) button
     */
    public static void showDialog(Context context, String sMessage,
                                  String sOK, OnClickListener listenerOK) {
        showDialog(context, sMessage, sOK, null, listenerOK, null, null);
    }

    /**
     * This method shows default alert messages in a dialog window with given
     * positive and negative button text and positive button click listener
     *
     * @param context
     * @param sMessage
     * @param sOK        - text message for Ok (positive) button
     * @param listenerOK - listener for Ok (positive) button
     * @param sCancel    - text message for Cancel (negative) button
     */
    public static void showDialog(Context context, String sMessage,
                                  String sOK, OnClickListener listenerOK, String sCancel) {
        // The cancel text moves ahead of the OK listener here because the seven-argument overload
        // expects that order.
        showDialog(context, sMessage, sOK, sCancel, listenerOK, null, null);
    }

    /**
     * This method shows default alert messages in a dialog window with given
     * positive and negative button text and their click listeners
     *
     * @param context
     * @param sMessage
     * @param sOK        - text message for Ok (positive) button
     * @param listenerOK - listener for Ok (positive) button
     * @param sCancel    - text message for Cancel (negative) button
     * @param listenerCancel - listener for cancel (negative) button
     */
    public static void showDialog(Context context, String sMessage,
                                  String sOK, OnClickListener listenerOK, String sCancel,
                                  OnClickListener listenerCancel) {
        showDialog(context, sMessage, sOK, sCancel, listenerOK, listenerCancel,
                null);
    }

    /**
     * This method shows default alert message in a dialog window with given
     * title, positive, and negative button text and their click listeners
     *
     * @param context
     * @param sMessage
     * @param sOK        - text message for Ok (positive) button
     * @param sCancel    - text message for Cancel (negative) button
     * @param listenerOK - listener for Ok (positive) button
     * @param listenerCancel - listener for cancel (negative) button
     * @param sTitle
     */
    public static void showDialog(Context context, String sMessage,
                                  String sOK, String sCancel, OnClickListener listenerOK,
                                  OnClickListener listenerCancel, String sTitle) {
        AlertDialog.Builder bldr = new AlertDialog.Builder(context);
        bldr.setMessage(sMessage);

        if (sTitle != null) {
            bldr.setTitle(sTitle);
        }

        // Null or empty OK text falls back to "Ok", so a positive button is always present.
        if (sOK == null || (sOK != null && sOK.equals(""))) {
            sOK = "Ok";
        }

        if (listenerOK != null) {
            bldr.setPositiveButton(sOK, listenerOK);
        } else {
            // An empty listener is still attached so the button appears. AlertDialog dismisses
            // itself after a button click, so the button closes the dialog and does nothing else.
            bldr.setPositiveButton(sOK, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // A negative button is added only when cancel text is given, and without a listener it
        // gets the same do-nothing closer.
        if (sCancel != null) {
            if (listenerCancel != null) {
                bldr.setNegativeButton(sCancel, listenerCancel);
            } else {
                bldr.setNegativeButton(sCancel, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
        AlertDialog dlg = bldr.create();
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * This method shows string array in a list dialog, no callback listener and
     * only ok button will be shown
     *
     * @param context
     * @param items
     * @param sOK - text message for Ok (positive) button
     * @param sTitle
     */
    public static void showListDialogSimple(Context context,
                                            CharSequence[] items, String sOK, String sTitle) {
        AlertDialog.Builder bldr = new AlertDialog.Builder(context);

        if (sTitle != null) {
            bldr.setTitle(sTitle);
        }

        bldr.setItems(items, null);
        // Unlike showDialog, sOK is used as given with no "Ok" fallback. The list has no item
        // listener, so tapping an item reports nothing to the caller, and this button dismisses
        // the dialog explicitly.
        bldr.setPositiveButton(sOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dlg = bldr.create();
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * @param context
     * @param items
     * @param pos
     * @param sOK - text message for Ok (positive) button
     * @param listenerOK - listener for Ok (positive) button
     * @param sTitle
     */
    public static void showListDialog(Context context, CharSequence[] items,
                                      int pos, String sOK, OnClickListener listenerOK, String sTitle) {
        AlertDialog.Builder bldr = new AlertDialog.Builder(context);
        if (sTitle != null) {
            bldr.setTitle(sTitle);
        }
        if (items != null && listenerOK != null) {
            // The list is added only when both items and a listener exist. pos is the item checked
            // at first, and listenerOK receives the index of each tap. No buttons are added, so
            // closing the dialog after a choice is up to listenerOK or to cancelling it with Back.
            bldr.setSingleChoiceItems(items, pos, listenerOK);
        }
        if (sOK != null) {
            if (sOK != null && sOK.equals("")) {
            }
        }

        AlertDialog dlg = bldr.create();
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * @param context
     * @param items
     * @param checkedItems
     * @param sOK
     * @param onClick
     * @param listenerOK
     * @param sTitle
     */
    public static void showMultiSelectListDialog(Context context,
                                                 CharSequence[] items, boolean[] checkedItems, String sOK,
                                                 OnClickListener onClick,
                                                 OnMultiChoiceClickListener listenerOK, String sTitle) {
        AlertDialog.Builder bldr = new AlertDialog.Builder(context);
        if (sTitle != null) {
            bldr.setTitle(sTitle);
        }
        if (items != null && listenerOK != null) {
            // checkedItems gives each item's starting state, and listenerOK is told of each
            // toggle. The "Done" button, wired to onClick, is added only together with the list,
            // so without items or a listener the dialog has neither.
            bldr.setMultiChoiceItems(items, checkedItems, listenerOK);
            bldr.setPositiveButton("Done", onClick);
        }
        if (sOK != null) {
            if (sOK != null && sOK.equals("")) {
            }
        }

        AlertDialog dlg = bldr.create();
        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * Shows a dialog with the given custom view
     *
     * @param context
     * @param sOK
     * @param sCancel
     * @param view
     * @param listenerOK
     * @param listenerCancel
     * @param sTitle
     */
    public static void showViewDialog(Context context, String sOK,
                                           String sCancel, View view, OnClickListener listenerOK,
                                           OnClickListener listenerCancel, String sTitle) {
        // Works like the seven-argument showDialog but shows view in place of a message; a null
        // view leaves only the title, if any, and the buttons.
        AlertDialog.Builder bldr = new AlertDialog.Builder(context);

        if (sTitle != null) {
            bldr.setTitle(sTitle);
        }

        // The same "Ok" fallback and do-nothing default listeners as showDialog apply here.
        if (sOK == null || (sOK != null && sOK.equals(""))) {
            sOK = "Ok";
        }

        if (view != null) {
            bldr.setView(view);
        }

        if (listenerOK != null) {
            bldr.setPositiveButton(sOK, listenerOK);
        } else {
            bldr.setPositiveButton(sOK, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        if (sCancel != null) {
            if (listenerCancel != null) {
                bldr.setNegativeButton(sCancel, listenerCancel);
            } else {
                bldr.setNegativeButton(sCancel, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
        AlertDialog dlg = bldr.create();
        if (dlg != null) {
            dlg.show();
        }
    }
}
