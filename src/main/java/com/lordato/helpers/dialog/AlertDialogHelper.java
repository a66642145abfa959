package com.lordato.helpers.dialog;

/**
 * The same dialog as com.lordato.helpers.dialogs.AlertDialogHelper, under the name some screens
 * import; AlertDialogHelper.AlertDialogBuilder and DialogListener are inherited from it.
 */
public class AlertDialogHelper extends com.lordato.helpers.dialogs.AlertDialogHelper {

    private AlertDialogHelper() {
        super(null);
    }
}
