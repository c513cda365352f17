/*
 * Offers ready-made dialogs built on CustomDialogFragment: confirm-only, cancel-only and
 * cancel-plus-confirm horizontal dialogs, three-button vertical dialogs, and error dialogs with a
 * warning image. The error helpers turn an exception into a title and a message. For a forced
 * update they also add a confirm action that opens a store or download link through
 * launchPlayStoreForUpgrade. Every helper goes through the fragment's static factories, so each
 * new dialog replaces one already shown under the fragment's tag.
 */
package com.calvalin.illico.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.exception.ForcedUpdateException;
import com.calvalin.illico.okhttp.exception.MaintenanceModeException;

/**
 * Facilitates the (Alert) dialogs display.
 */
public class DialogUtils {

    /**
     * Single path for every horizontal dialog in this class; it forwards its arguments unchanged
     * to the fragment factory.
     */
    private static void displayHorizontalDialog(
            Context context,
            String title,
            Integer titleImageRessourceId,
            String subtitle,
            String description,
            String buttonCancel,
            String buttonConfirm,
            boolean isCancelable,
            View customView,
            CustomDialogFragment.CustomHorizontalDialogCallback callback
    ) {
        CustomDialogFragment.createCustomHorizontalDialog(
                context,
                title,
                titleImageRessourceId,
                subtitle,
                description,
                buttonCancel,
                buttonConfirm,
                isCancelable,
                customView,
                callback
        );
    }

    /**
     * Display an none cancelable dialog with three buttons.
     * @param context Activity context.
     * @param title Dialog title.
     * @param description Dialog description.
     * @param buttonCancel Button1.
     * @param buttonConfirm Button2.
     * @param button3 Button3.
     * @param callback Callback when user click on one of the buttons.
     */
    public static void displayVerticalDialog(
            Context context,
            String title,
            String description,
            String buttonCancel,
            String buttonConfirm,
            String button3,
            CustomDialogFragment.CustomVerticalDialogCallback callback
    ) {
        // The title image, subtitle and custom view are always null here, and the dialog is not
        // cancelable. The parameters named buttonCancel and buttonConfirm become button1 and
        // button2.
        CustomDialogFragment.createCustomVerticalDialog(
                context,
                title,
                null,
                null,
                description,
                buttonCancel,
                buttonConfirm,
                button3,
                false,
                null,
                callback
        );
    }

    /**
     * Display a cancelable dialog with three buttons.
     * @param context Activity context.
     * @param title Dialog title.
     * @param buttonCancel Button1.
     * @param buttonConfirm Button2.
     * @param button3 Button3.
     * @param callback Callback when user click on one of the buttons.
     */
    public static void displayVerticalDialogCancelable(
            Context context,
            String title,
            String description,
            String buttonCancel,
            String buttonConfirm,
            String button3,
            CustomDialogFragment.CustomVerticalDialogCallback callback
    ) {
        // Identical to displayVerticalDialog except that it passes cancelable as true.
        CustomDialogFragment.createCustomVerticalDialog(
                context,
                title,
                null,
                null,
                description,
                buttonCancel,
                buttonConfirm,
                button3,
                true,
                null,
                callback
        );
    }

    /**
     * Passes no cancel label and no callback, so only an ok button shows and a click on it just
     * dismisses; back and outside taps do not close the dialog.
     */
    public static void displayConfirmDialog(Context context, String title, String description) {
        displayHorizontalDialog(context, title, null, null, description, null,
                context.getResources().getString(R.string.ok), false, null, null);
    }

    /**
     * Differs from displayConfirmDialog only by passing cancelable as true.
     */
    public static void displayCancelableConfirmDialog(Context context, String title, String description) {
        displayHorizontalDialog(context, title, null, null, description, null,
                context.getResources().getString(R.string.ok), true, null, null);
    }

    public static void displayCancelDialog(
            Context context,
            String title,
            String description,
            View customView,
            CustomDialogFragment.CustomCancelDialogCallback callback
    ) {
        // Shows only a cancel button, labelled with the cancel string; the confirm button is
        // hidden because its label is null.
        displayHorizontalDialog(
                context,
                title,
                null,
                null,
                description,
                context.getResources().getString(R.string.cancel),
                null,
                false,
                customView,
                callback
        );
    }

    public static void displayCancelConfirmDialog(
            Context context,
            String title,
            String description,
            String buttonCancel,
            String buttonConfirm,
            View customView,
            CustomDialogFragment.CustomCancelConfirmDialogCallback callback
    ) {
        // Both labels come from the caller, and a null or empty label hides its button, so the
        // callback may receive only one kind of click.
        displayHorizontalDialog(
                context,
                title,
                null,
                null,
                description,
                buttonCancel,
                buttonConfirm,
                false,
                customView,
                callback
        );
    }

    //region Error Dialog

    private static void displayErrorDialogGeneral(Context context, String title, String description, CustomDialogFragment.CustomConfirmDialogCallback callback) {
        // Every error dialog uses the warning drawable as its title image, has a single ok button
        // and cannot be cancelled by the back key or an outside tap.
        displayHorizontalDialog(context, title, R.drawable.ico_warning, null, description, null,
                context.getResources().getString(R.string.ok), false, null, callback);
    }

    public static void displayErrorDialog(Context context, String description, CustomDialogFragment.CustomConfirmDialogCallback callback) {
        // Uses the generic error title string because the caller supplies only a description.
        displayErrorDialogGeneral(context, context.getResources().getString(R.string.dialog_error_title), description, callback);
    }

    public static void displayErrorDialog(Context context, String title, String description) {
        displayErrorDialogGeneral(context, title, description, null);
    }

    public static void displayErrorDialog(Context context, String title, String description, CustomDialogFragment.CustomConfirmDialogCallback callback) {
        displayErrorDialogGeneral(context, title, description, callback);
    }

    public static void displayErrorDialog(Context context, String description) {
        displayErrorDialogGeneral(context, context.getResources().getString(R.string.dialog_error_title), description, null);
    }

    /**
     * Picks the dialog by exception type. A forced update gets a callback that opens the update
     * link when ok is clicked. A maintenance exception gets the maintenance title. Anything else,
     * including a null exception, gets the generic error title.
     */
    public static void displayExceptionErrorDialog(final Context context, final Exception exception) {
        if (exception instanceof ForcedUpdateException) {
            displayErrorDialog(context, getErrorMessage(context, exception), new CustomDialogFragment.CustomConfirmDialogCallback() {
                @Override
                public void onButtonConfirmClick() {
                    // The cast is safe inside the handler because the instanceof test above has
                    // already matched this exception.
                    launchPlayStoreForUpgrade(context, ((ForcedUpdateException) exception).getDownloadUrl());
                }
            });
        } else if (exception instanceof MaintenanceModeException) {
            displayErrorDialog(context, context.getString(R.string.maintenance_title), getErrorMessage(context, exception));
        } else {
            displayErrorDialog(context, getErrorMessage(context, exception));
        }
    }

    /**
     * Prefers the exception's own message. A MaintenanceModeException with a null or empty message
     * yields the maintenance_error string followed by the gus_error_code_003 string in square
     * brackets. A null exception yields the unexpected_error string followed by gus_error_code_002
     * in the same way.
     */
    private static String getErrorMessage(Context context, Exception e) {

        if (e instanceof ForcedUpdateException) {
            return e.getMessage();
        } else if (e instanceof MaintenanceModeException) {
            // Null and empty messages both fall back to the resource text below.
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                return e.getMessage();
            }
            return context.getString(R.string.maintenance_error) + " [" + context.getString(R.string.gus_error_code_003) + "]";
        } else if (e != null) {
            return e.getMessage();
        }

        return context.getString(R.string.unexpected_error) + " [" + context.getString(R.string.gus_error_code_002) + "]";
    }
    //endregion

    public static void launchPlayStoreForUpgrade(Context context, String downloadUrl) {
        Uri uri;
        // Without a download URL, the market details URI for this app's own package is opened;
        // otherwise the given URL is parsed and opened as it is.
        if (TextUtils.isEmpty(downloadUrl)) {
            uri = Uri.parse("market://details?id=" + context.getPackageName());
        } else {
            uri = Uri.parse(downloadUrl);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets startActivity work from a context that is not an activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
