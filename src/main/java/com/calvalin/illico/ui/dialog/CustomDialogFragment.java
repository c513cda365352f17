/*
 * Builds and shows a dialog from static factory calls. The dialog has an optional title, title
 * image, subtitle, description, a horizontal or vertical set of buttons and an optional extra
 * view. createCustomHorizontalDialog or createCustomVerticalDialog fills a Builder, and build
 * serializes the settings into the fragment arguments while keeping the callback on the instance.
 * showDialog then removes any dialog already shown under the same tag and shows the new one. When
 * the framework calls onCreateDialog, the settings are restored from the arguments, the layouts
 * are inflated and the manage methods fill or hide each view. Each button click notifies the
 * matching callback interfaces, then dismisses the dialog.
 */
package com.calvalin.illico.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.SaveStateUtils;

/**
 * Custom dialog fragment.
 */
public class CustomDialogFragment extends DialogFragment {

    //region Parameter objects
    private static String EXTRA_CUSTOM_DIALOG_FRAGMENT_PARAMETER_OBJECT = "EXTRA_CUSTOM_DIALOG_FRAGMENT_PARAMETER_OBJECT";

    /**
     * Groups every display setting so that build can serialize them into the arguments under the
     * key above and onCreateDialog can read them back, instead of keeping them in instance fields.
     */
    private static class CustomDialogParameterObject {
        private String title;
        /**
         * Drawable resource id for the title image view; null hides that view in manageTitleImage.
         */
        private Integer titleImageRessourceId;
        private String subtitle;
        private String description;
        private String buttonCancel;
        private String buttonConfirm;
        private String button1;
        private String button2;
        private String button3;
        /**
         * Chooses which button layout is inflated and which set of labels manageButton reads;
         * labels of the other set are ignored.
         */
        private ButtonsOrientation buttonsOrientation;
        /**
         * Passed to setCancelable in onCreateDialog; false, the Builder default, stops the back
         * key and outside taps from dismissing the dialog.
         */
        private boolean cancelable;
    }

    /**
     * Assigned only in onCreateDialog; every manage method reads it and relies on it having been
     * restored first.
     */
    private CustomDialogParameterObject mParameterObject;

    /**
     * Buttons' orientation.
     */
    private enum ButtonsOrientation {
        /**
         * Uses buttonCancel and buttonConfirm with the horizontal button layout.
         */
        HORIZONTAL,
        /**
         * Uses button1, button2 and button3 with the vertical button layout.
         */
        VERTICAL
    }
    //endregion

    //region CreateDialog methods
    protected static void createCustomHorizontalDialog(
            Context context,
            String title,
            Integer titleImageRessourceId,
            String subtitle,
            String description,
            String buttonCancel,
            String buttonConfirm,
            boolean cancelable,
            View customView,
            CustomHorizontalDialogCallback callback
    ) {
        // Only the cancel and confirm labels are set here, so button1 to button3 stay null and are
        // never read for this orientation.
        Builder builder = new Builder()
                .title(title)
                .titleImageRessourceId(titleImageRessourceId)
                .subtitle(subtitle)
                .description(description)
                .buttonCancel(buttonCancel)
                .buttonConfirm(buttonConfirm)
                .buttonsOrientation(ButtonsOrientation.HORIZONTAL)
                .cancelable(cancelable);

        showDialog(context, builder, customView, callback);
    }

    protected static void createCustomVerticalDialog(
            Context context,
            String title,
            Integer titleImageRessourceId,
            String subtitle,
            String description,
            String button1,
            String button2,
            String button3,
            boolean cancelable,
            View customView,
            CustomVerticalDialogCallback callback
    ) {
        // Only button1 to button3 are set here; the cancel and confirm labels stay null.
        Builder builder = new Builder()
                .title(title)
                .titleImageRessourceId(titleImageRessourceId)
                .subtitle(subtitle)
                .description(description)
                .button1(button1)
                .button2(button2)
                .button3(button3)
                .buttonsOrientation(ButtonsOrientation.VERTICAL)
                .cancelable(cancelable);

        showDialog(context, builder, customView, callback);
    }

    /**
     * Builds the fragment, attaches the custom view and shows it in the FragmentActivity unwrapped
     * from the context. The tag is the class simple name, so a later call can find this dialog.
     * The callback is passed from the public factories through build onto the fragment instance.
     */
    private static void showDialog(Context context, Builder builder, View customView, CustomDialogCallback callback) {
        CustomDialogFragment customDialogFragment = builder.build(callback);

        // A typical cause is committing after the activity has saved its state; the request is
        // then dropped and no callback is ever called.
        try{
            // The custom view goes into a plain field rather than the arguments, so it must be set
            // on the instance before the fragment is shown.
            customDialogFragment.setView(customView);

            FragmentActivity fragmentActivity = ContextUnwrapper.getFragmentActivity(context);
            // A context that does not unwrap to a FragmentActivity ends the call quietly, with
            // nothing shown.
            if (fragmentActivity == null) {
                return;
            }

            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // An earlier dialog still attached under the same tag is removed in the same
            // transaction, so a new call replaces the visible dialog instead of stacking a second
            // one over it.
            Fragment fragment = fragmentManager.findFragmentByTag(CustomDialogFragment.class.getSimpleName());
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }

            // show adds the fragment and commits the transaction, which also carries the removal
            // queued above.
            customDialogFragment.show(fragmentTransaction, CustomDialogFragment.class.getSimpleName());
            // Runs the committed transaction now rather than later on the main loop, so the dialog
            // is already in the manager and findable by tag when this method returns.
            fragmentManager.executePendingTransactions();
        }catch (IllegalStateException e){
            // The dialog is not shown when the transaction is not allowed
        }
    }
    //endregion

    //region Widget & holder
    private CustomDialogViewHolder mHolder;

    /**
     * Looks up each widget of the inflated dialog once so the manage methods can fill or hide it.
     * It is created only after the button row has been added to the dialog view, so the button ids
     * inside that row can be found.
     */
    private class CustomDialogViewHolder {

        private TextView title;
        private ImageView titleImage;
        private TextView subtitle;
        private TextView description;
        private Button buttonCancel;
        private Button buttonConfirm;
        private Button button1;
        private Button button2;
        private Button button3;
        private LinearLayout customViewLayout;
        private final View parentView;

        private CustomDialogViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.dialog_title);
            titleImage = (ImageView) v.findViewById(R.id.dialog_title_image);
            subtitle = (TextView) v.findViewById(R.id.dialog_subtitle);
            description = (TextView) v.findViewById(R.id.dialog_description);
            buttonCancel = (Button) v.findViewById(R.id.dialog_button_cancel);
            buttonConfirm = (Button) v.findViewById(R.id.dialog_button_confirm);
            button1 = (Button) v.findViewById(R.id.dialog_button1);
            button2 = (Button) v.findViewById(R.id.dialog_button2);
            button3 = (Button) v.findViewById(R.id.dialog_button3);
            // Container that receives the caller's custom view in manageCustomView.
            customViewLayout = (LinearLayout) v.findViewById(R.id.custom_view_dialog_layout);

            this.parentView = v;
        }
    }
    //endregion

    //region DialogCallbacks
    private CustomDialogCallback mCallback;

    /**
     * Dialog callback for button interactions.
     */
    protected interface CustomDialogCallback {}

    /**
     * @see Builder#buttonCancel(String)
     */
    public interface CustomCancelDialogCallback extends CustomHorizontalDialogCallback {
        /**
         * Called when the cancel button is clicked, just before the dialog is dismissed.
         */
        void onButtonCancelClick();
    }

    /**
     * @see Builder#buttonConfirm(String)
     */
    public interface CustomConfirmDialogCallback extends CustomHorizontalDialogCallback {
        /**
         * Called when the confirm button is clicked, just before the dialog is dismissed.
         */
        void onButtonConfirmClick();
    }

    /**
     * @see Builder#buttonCancel(String)
     * @see Builder#buttonConfirm(String)
     */
    public interface CustomCancelConfirmDialogCallback extends CustomHorizontalDialogCallback {
        /**
         * Receives cancel clicks; manageButton tests for this interface separately from
         * CustomCancelDialogCallback.
         */
        void onButtonCancelClick();
        /**
         * Receives confirm clicks; manageButton tests for this interface separately from
         * CustomConfirmDialogCallback.
         */
        void onButtonConfirmClick();
    }

    /**
     * @see Builder#buttonCancel(String)
     * @see Builder#buttonConfirm(String)
     */
    public interface CustomHorizontalDialogCallback extends CustomDialogCallback {}

    /**
     * @see Builder#buttonsOrientation(ButtonsOrientation)
     * button1, button2, button3
     */
    public interface CustomVerticalDialogCallback extends CustomDialogCallback {
        /**
         * Called when button1 is clicked, before the dialog is dismissed; button2 and button3 map
         * to the next two methods in the same way.
         */
        void onButton1Click();
        void onButton2Click();
        void onButton3Click();
    }
    //endregion

    //region Create dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads back the object that build serialized; savedInstanceState is not consulted because
        // the arguments already carry every setting.
        mParameterObject = SaveStateUtils.restoreFromBundle(
                getArguments(),
                EXTRA_CUSTOM_DIALOG_FRAGMENT_PARAMETER_OBJECT,
                CustomDialogParameterObject.class
        );

        // Set on the fragment rather than on the AlertDialog, so DialogFragment applies it to the
        // dialog it shows.
        setCancelable(mParameterObject.cancelable);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent; the AlertDialog provides the container once setView is called
        // below.
        View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null, false);

        // Stays null when no orientation was set, and in that case no button row is added.
        View buttonView = null;
        if (mParameterObject.buttonsOrientation == ButtonsOrientation.HORIZONTAL) {
            buttonView = inflater.inflate(R.layout.custom_dialog_button_horizontal_layout, null, false);
        } else if (mParameterObject.buttonsOrientation == ButtonsOrientation.VERTICAL) {
            buttonView = inflater.inflate(R.layout.custom_dialog_button_vertical_layout, null, false);
        }

        if (buttonView != null) {
            // The button row is appended after the children already inside the root LinearLayout
            // of the dialog view.
            LinearLayout parentLayout = (LinearLayout) dialogView.findViewById(R.id.custom_dialog_layout);
            parentLayout.addView(buttonView);
        }

        // Created only after the button row is attached, so that its lookups reach the button ids.
        mHolder = new CustomDialogViewHolder(dialogView);

        // Each manage method either fills its view or sets it to GONE, so missing parts take no
        // space in the layout.
        manageTitle();
        manageTitleImage();
        manageSubtitle();
        manageDescription();
        manageButton();
        manageCustomView();

        // The AlertDialog gets only the custom layout, with no title or buttons of its own, so all
        // text and buttons come from dialogView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }
    //endregion

    //region Manage views
    private void manageTitle() {
        // A null or empty title hides the view; a title made only of spaces is still shown.
        if (mParameterObject.title != null && !mParameterObject.title.isEmpty()) {
            mHolder.title.setText(mParameterObject.title);
        } else {
            mHolder.title.setVisibility(View.GONE);
        }
    }

    private void manageTitleImage() {
        // Visibility is set explicitly in both branches, so the image shows only when a resource
        // id was given.
        if (mParameterObject.titleImageRessourceId != null) {
            mHolder.titleImage.setImageResource(mParameterObject.titleImageRessourceId);
            mHolder.titleImage.setVisibility(View.VISIBLE);
        } else {
            mHolder.titleImage.setVisibility(View.GONE);
        }
    }

    private void manageSubtitle() {
        // Uses the same rule as the title: null or empty hides the view.
        if (mParameterObject.subtitle != null && !mParameterObject.subtitle.isEmpty()) {
            mHolder.subtitle.setText(mParameterObject.subtitle);
        } else {
            mHolder.subtitle.setVisibility(View.GONE);
        }
    }

    private void manageDescription() {
        // Uses the same rule as the title: null or empty hides the view.
        if (mParameterObject.description != null && !mParameterObject.description.isEmpty()) {
            mHolder.description.setText(mParameterObject.description);
        } else {
            mHolder.description.setVisibility(View.GONE);
        }
    }

    /**
     * Wires only the buttons of the chosen orientation. A null or empty label hides its button;
     * otherwise the button gets the label and a listener that notifies the callback and then
     * dismisses the dialog. For example, displayConfirmDialog passes a null cancel label, an ok
     * label and no callback, so only the confirm button shows and a click on it only dismisses.
     */
    private void manageButton() {
        if (mParameterObject.buttonsOrientation == ButtonsOrientation.HORIZONTAL) {
            if (!TextUtils.isEmpty(mParameterObject.buttonCancel)) {
                mHolder.buttonCancel.setText(mParameterObject.buttonCancel);
                mHolder.buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The hooks of the imported Callback class bracket every handler: they
                        // enter with the clicked view and exit after the dismiss.
                        Callback.onClick_ENTER(view);
                        // A null callback is allowed; the click then only dismisses the dialog.
                        if (mCallback != null) {
                            // Both cancel-capable interfaces are tested, so either a cancel-only
                            // callback or a cancel-and-confirm callback is notified.
                            if (mCallback instanceof CustomCancelDialogCallback) {
                                ((CustomCancelDialogCallback) mCallback).onButtonCancelClick();
                            }

                            if (mCallback instanceof CustomCancelConfirmDialogCallback) {
                                ((CustomCancelConfirmDialogCallback) mCallback).onButtonCancelClick();
                            }
                        }
                        // The dismiss comes after the callback, so the callback runs while the
                        // dialog is still showing.
                        getDialog().dismiss();
                        Callback.onClick_EXIT();
                    }
                });
            } else {
                mHolder.buttonCancel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mParameterObject.buttonConfirm)) {
                mHolder.buttonConfirm.setText(mParameterObject.buttonConfirm);
                mHolder.buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Callback.onClick_ENTER(view);
                        if (mCallback != null) {
                            // Confirm clicks reach confirm-only or cancel-and-confirm callbacks; a
                            // cancel-only callback is not told about them.
                            if (mCallback instanceof CustomConfirmDialogCallback) {
                                ((CustomConfirmDialogCallback) mCallback).onButtonConfirmClick();
                            }

                            if (mCallback instanceof CustomCancelConfirmDialogCallback) {
                                ((CustomCancelConfirmDialogCallback) mCallback).onButtonConfirmClick();
                            }
                        }
                        getDialog().dismiss();
                        Callback.onClick_EXIT();
                    }
                });
            } else {
                mHolder.buttonConfirm.setVisibility(View.GONE);
            }
        } else if (mParameterObject.buttonsOrientation == ButtonsOrientation.VERTICAL) {
            // Each vertical button reports through its own method of CustomVerticalDialogCallback,
            // chosen by position; no other callback type is notified.
            if (!TextUtils.isEmpty(mParameterObject.button1)) {
                mHolder.button1.setText(mParameterObject.button1);
                mHolder.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Callback.onClick_ENTER(view);
                        if (mCallback != null && mCallback instanceof CustomVerticalDialogCallback) {
                            ((CustomVerticalDialogCallback) mCallback).onButton1Click();
                        }
                        getDialog().dismiss();
                        Callback.onClick_EXIT();
                    }
                });
            } else {
                mHolder.button1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mParameterObject.button2)) {
                mHolder.button2.setText(mParameterObject.button2);
                // Only the second button has its label limited to two lines.
                mHolder.button2.setMaxLines(2);
                mHolder.button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Callback.onClick_ENTER(view);
                        if (mCallback != null && mCallback instanceof CustomVerticalDialogCallback) {
                            ((CustomVerticalDialogCallback) mCallback).onButton2Click();
                        }
                        getDialog().dismiss();
                        Callback.onClick_EXIT();
                    }
                });
            } else {
                mHolder.button2.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mParameterObject.button3)) {
                mHolder.button3.setText(mParameterObject.button3);
                mHolder.button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Callback.onClick_ENTER(view);
                        if (mCallback != null && mCallback instanceof CustomVerticalDialogCallback) {
                            ((CustomVerticalDialogCallback) mCallback).onButton3Click();
                        }
                        getDialog().dismiss();
                        Callback.onClick_EXIT();
                    }
                });
            } else {
                mHolder.button3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept on the instance, not in the arguments; showDialog sets it before show, and
     * manageCustomView reads it during onCreateDialog.
     */
    private View customView;

    private void setView(View customView) {
        this.customView = customView;
    }

    /**
     * The given view must not already have a parent, because ViewGroup.addView rejects a child
     * that is already attached elsewhere.
     */
    private void manageCustomView() {
        if (customView != null) {
            mHolder.customViewLayout.addView(customView);
        } else {
            mHolder.customViewLayout.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Builder
    private static class Builder {
        private String title;
        private Integer titleImageRessourceId;
        private String subtitle;
        private String description;
        private String cancelButton;
        private String confirmButton;
        private String button1;
        private String button2;
        private String button3;
        private ButtonsOrientation buttonsOrientation;
        /**
         * Dialogs are non-cancelable unless cancelable(true) is called.
         */
        private boolean isCancelable = false;

        private Builder title(String title) {
            this.title = title;
            return this;
        }

        private Builder titleImageRessourceId(Integer titleImageRessourceId) {
            this.titleImageRessourceId = titleImageRessourceId;
            return this;
        }

        private Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        private Builder description(String description) {
            this.description = description;
            return this;
        }

        private Builder buttonCancel(String cancelButton) {
            this.cancelButton = cancelButton;
            return this;
        }

        private Builder buttonConfirm(String confirmButton) {
            this.confirmButton = confirmButton;
            return this;
        }

        private Builder button1(String button1) {
            this.button1 = button1;
            return this;
        }

        private Builder button2(String button2) {
            this.button2 = button2;
            return this;
        }

        private Builder button3(String button3) {
            this.button3 = button3;
            return this;
        }

        private Builder buttonsOrientation(ButtonsOrientation buttonsOrientation) {
            this.buttonsOrientation = buttonsOrientation;
            return this;
        }

        private Builder cancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

        /**
         * Creates the fragment with the callback set directly on it, copies every setting into a
         * new parameter object and serializes that object into a fresh Bundle under the extra key.
         * Only the settings travel in the arguments; the callback lives on this instance alone.
         */
        private CustomDialogFragment build(CustomDialogCallback callback) {
            CustomDialogFragment fragment = new CustomDialogFragment();
            fragment.mCallback = callback;

            Bundle bundle = new Bundle();
            CustomDialogParameterObject parameterObject = new CustomDialogParameterObject();

            parameterObject.title = title;
            parameterObject.titleImageRessourceId = titleImageRessourceId;
            parameterObject.subtitle = subtitle;
            parameterObject.description = description;
            parameterObject.buttonCancel = cancelButton;
            parameterObject.buttonConfirm = confirmButton;
            parameterObject.button1 = button1;
            parameterObject.button2 = button2;
            parameterObject.button3 = button3;
            parameterObject.buttonsOrientation = buttonsOrientation;
            parameterObject.cancelable = isCancelable;

            SaveStateUtils.serializeIntoBundle(
                    parameterObject,
                    bundle,
                    CustomDialogFragment.EXTRA_CUSTOM_DIALOG_FRAGMENT_PARAMETER_OBJECT
            );

            // Set before the fragment is added, as arguments must be, and read back in
            // onCreateDialog.
            fragment.setArguments(bundle);

            return fragment;
        }
    }
    //endregion
}
