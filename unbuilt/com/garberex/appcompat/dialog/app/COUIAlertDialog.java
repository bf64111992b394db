package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import coui.support.appcompat.R;

/**
 * Alert dialog whose layout, buttons and key handling are delegated to the controller; the
 * androidx base supplies the Dialog lifecycle.
 */
public class COUIAlertDialog extends AlertDialog implements DialogInterface {

    // To control for each alert dialog
    final AlertController controller;

    public Button getAlertButton(int whichButton) {
        // whichButton takes the DialogInterface.BUTTON_* constants, the same values addButton
        // accepts.
        return controller.a(whichButton);
    }

    protected COUIAlertDialog(Context context) {
        this(context, 0);
    }

    protected COUIAlertDialog(Context context, int themeResId) {
        // The id is resolved before reaching Dialog, so getContext() below is already themed and
        // the controller sees the resolved dialog theme.
        super(context, resolveThemeResId(context, themeResId));
        // Built after super() because it needs this dialog's window.
        controller = new COUIAlertController(getContext(), this, getWindow());
    }

    static int resolveThemeResId(Context context, int resId) {
        // Only the top byte, the package id of a resource id, is checked. For example 0x7f0e0123
        // gives 0x7f, so it is used as given, while 0 gives 0 and falls back to the current
        // theme's couiAlertDialogTheme.
        if (((resId >>> 24) & 0xff) >= 1) {
            return resId;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.couiAlertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    /**
     * Resolves the given theme attribute and passes the resulting resource id to the controller.
     */
    public void applyThemeAttr(int themeResId) {
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(themeResId, outValue, true);
        // Only the resolved resourceId reaches the controller, not the attribute id passed in.
        controller.d(outValue.resourceId);
    }

    @Override
    public ListView getListView() {
        return controller.b();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is not called; building the dialog content is left entirely to the
        // controller.
        controller.c();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first; returning true stops the base dialog from also
        // handling the key.
        if (controller.a(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.b(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sets the title to display in the dialog.
     *
     * @param title The new text to display in the title.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Both calls are kept so the window title and the controller's title stay the same text.
        super.setTitle(title);
        controller.b(title);
    }

    /**
     * Set the view to display in that dialog.
     *
     * @param view the view to display.
     */
    public void setCustomView(View view) {
        // Takes effect only if called before the controller builds the content in onCreate; the
        // spinner dialogs call it there.
        controller.c(view);
    }

    public void setMessageText(CharSequence message) {
        controller.a(message);
    }

    /**
     * Sets a button with the given label and click listener.
     *
     * @param whichButton which button to set.
     * @param text the button label.
     * @param listener button clicked callback.
     */
    public void addButton(int whichButton, CharSequence text, OnClickListener listener) {
        // The two trailing arguments are always null from this entry point.
        controller.a(whichButton, text, listener, null, null);
    }

    /**
     * Every setter writes into the COUI params rather than the base builder's state, and create()
     * below builds a COUIAlertDialog from those params.
     */
    public static class Builder extends AlertDialog.Builder {
        private final COUIAlertController.COUIAlertParams params;
        private final int themeResId;

        /**
         * Constructor using a context for this builder and the {@link AlertDialog} it creates.
         */
        public Builder(Context context) {
            // The theme is resolved here, so this builder never keeps 0 as its theme id.
            this(context, COUIAlertDialog.resolveThemeResId(context, 0));
        }

        /**
         * Constructor using a context and theme for this builder and
         * the {@link AlertDialog} it creates.
         *
         * @param context      the parent context
         * @param themeResId   the resource ID of the theme against which to inflate
         *                     this dialog, or {@code 0} to use the
         *                     {@code context}'s couiAlertDialogTheme
         */
        public Builder(Context context, int themeResId) {
            // The base builder gets the raw id, while the params context wraps the resolved one.
            super(context, themeResId);
            params = new COUIAlertController.COUIAlertParams(new ContextThemeWrapper(context,
                COUIAlertDialog.resolveThemeResId(context, themeResId)));
            // Kept unresolved; create() passes it through the dialog constructor, which resolves
            // it again.
            this.themeResId = themeResId;
        }

        /**
         * Get the alertDialog resource context, if change theme use this get context.
         */
        @Override
        public Context getContext() {
            // This is the theme wrapper, not the context passed in, so inflating or loading
            // resources through it uses the dialog theme.
            return params.a;
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            // The base-type override goes through the COUI setter so the value lands in the params
            // that create() reads.
            setTitleText(title);
            return this;
        }

        /**
         * Set the Alert Dialog title from a CharSequence
         * @param title dialog title
         */
        public Builder setTitleText(CharSequence title) {
            params.f = title;
            return this;
        }

        /**
         * Set the Alert Dialog title from a string resource id
         * @param titleId title resource id
         */
        public Builder setTitle2(int titleId) {
            // Text is loaded through the themed context. An unknown id throws
            // Resources.NotFoundException here, not when the dialog is shown.
            params.f = params.a.getText(titleId);
            return this;
        }

        @Override
        public AlertDialog.Builder setCustomTitle(View customTitleView) {
            setCustomTitleView(customTitleView);
            return this;
        }

        /**
         * Set the Alert Dialog custom title view
         * @param customTitleView title is a custom view
         */
        public Builder setCustomTitleView(View customTitleView) {
            params.g = customTitleView;
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            setMessageText(message);
            return this;
        }

        /**
         * Set the Alert Dialog message from a CharSequence
         * @param message dialog message
         */
        public Builder setMessageText(CharSequence message) {
            params.h = message;
            return this;
        }

        /**
         * Set the Alert Dialog message from a string resource id
         * @param messageId dialog message resource id
         */
        public Builder setMessageRes(int messageId) {
            params.h = params.a.getText(messageId);
            return this;
        }

        @Override
        public AlertDialog.Builder setIcon(Drawable drawable) {
            setIcon2(drawable);
            return this;
        }

        /**
         * Set the Alert Dialog icon from a Drawable Resources object
         * @param drawable dialog icon
         */
        public Builder setIcon2(Drawable drawable) {
            params.d = drawable;
            return this;
        }

        public Builder setDialogOption(int option) {
            params.T = option;
            return this;
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            setView2(view);
            return this;
        }

        /**
         * Set a custom view to be the contents of the Alert Dialog
         * @param view custom dialog view
         */
        public Builder setView2(View view) {
            // Setting a view also resets params.B and params.H, so a later setView2 replaces the
            // earlier view together with those two fields.
            params.C = view;
            params.B = 0;
            params.H = false;
            return this;
        }

        /**
         * Set the Alert Dialog positive button
         * @param textId positive button text resource id
         * @param listener callback to handle positive button click
         */
        public Builder setPositiveButtonRes(int textId, final OnClickListener listener) {
            // Text and listener are stored together; a later positive-button setter replaces both.
            params.i = params.a.getText(textId);
            params.k = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            setPositiveText(text, listener);
            return this;
        }

        /**
         * Set the Alert Dialog positive button
         * @param text positive button text
         * @param listener callback to handle positive button click
         */
        public Builder setPositiveText(CharSequence text,
            final OnClickListener listener) {
            params.i = text;
            params.k = listener;
            return this;
        }

        /**
         * Set the Alert Dialog negative button
         * @param textId negative button text resource id
         * @param listener callback to handle negative button click
         */
        public Builder setNegativeButtonRes(int textId, final OnClickListener listener) {
            params.l = params.a.getText(textId);
            params.n = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            setNegativeText(text, listener);
            return this;
        }

        /**
         * Set the Alert Dialog negative button
         * @param text negative button text
         * @param listener callback to handle negative button click
         */
        public Builder setNegativeText(CharSequence text,
            final OnClickListener listener) {
            params.l = text;
            params.n = listener;
            return this;
        }

        /**
         * Set the Alert Dialog neutral button
         * @param textId neutral button text resource id
         * @param listener callback to handle neutral button click
         */
        public Builder setNeutralButtonRes(int textId, final OnClickListener listener) {
            params.o = params.a.getText(textId);
            params.q = listener;
            return this;
        }

        /**
         * Set whether the Alert Dialog should close when the user clicks back
         * or taps outside the Dialog window
         * @param cancelable user can cancel the dialog
         */
        public Builder applyCancelable(boolean cancelable) {
            // Feeds both setCancelable and the touch-outside choice in create().
            params.r = cancelable;
            return this;
        }

        /**
         * Set the Alert Dialog OnCancelListener
         * @param listener cancel handling callback listener
         */
        public Builder applyOnCancelListener(OnCancelListener listener) {
            params.t = listener;
            return this;
        }

        /**
         * Set the Alert Dialog OnDismissListener
         * @param listener dismiss handling callback listener
         */
        public Builder applyOnDismissListener(OnDismissListener listener) {
            params.u = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setOnKeyListener(OnKeyListener listener) {
            applyOnKeyListener(listener);
            return this;
        }

        /**
         * Set the Alert Dialog OnKeyListener
         * @param listener key handling callback listener
         */
        public Builder applyOnKeyListener(OnKeyListener listener) {
            params.v = listener;
            return this;
        }

        /**
         * Set the Alert Dialog items list (via resource id)
         *  and the onClickListener for each list item
         * @param itemsId item list resources array
         * @param listener single item click callback listener
         */
        public Builder applyItems(int itemsId, final OnClickListener listener) {
            // The array is read now through the themed resources. Items share the listener field
            // with applyAdapter and the single-choice setters, so the last of these calls sets the
            // listener.
            params.w = params.a.getResources().getTextArray(itemsId);
            params.A = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            applyAdapter(adapter, listener);
            return this;
        }

        /**
         * Set the Alert Dialog item list adapter and click listener list for each item
         * @param adapter item container
         * @param listener single item click callback listener
         */
        public Builder applyAdapter(final ListAdapter adapter,
            final OnClickListener listener) {
            // The adapter is kept apart from the items array set by applyItems and
            // applyMultiChoice, but the listener field is shared with them.
            params.z = adapter;
            params.A = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
            OnMultiChoiceClickListener listener) {
            applyMultiChoice(items, checkedItems, listener);
            return this;
        }

        /**
         * Set the Alert Dialog items (via char sequence array) that require
         * to be checked/unchecked individually (multi-choice) and handle all
         * item flips
         * @param items item resource id array or char sequence constants
         * @param checkedItems boolean array with each elem matching corresponding array item position
         * @param listener callback to handle all item check/uncheck events
         */
        public Builder applyMultiChoice(CharSequence[] items,
            boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
            params.w = items;
            params.M = listener;
            // checkedItems is stored as given, with its index i matching items[i].
            params.I = checkedItems;
            params.J = true;
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
            OnClickListener listener) {
            applySingleChoiceAdapter(adapter, checkedItem, listener);
            return this;
        }

        /**
         * Set the Alert Dialog items (via list adapter) that require
         * to be checked/unchecked individually (single-choice) and handle all
         * item flips
         * @param adapter list item container
         * @param checkedItem integer array index value indicating item that
         *                     should start out with check mark
         * @param listener callback to handle all item check/uncheck events
         */
        public Builder applySingleChoiceAdapter(final ListAdapter adapter, int checkedItem,
            final OnClickListener listener) {
            params.z = adapter;
            params.A = listener;
            // checkedItem is an index into the items or adapter given alongside it.
            params.L = checkedItem;
            params.K = true;
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            OnClickListener listener) {
            applySingleChoice(items, checkedItem, listener);
            return this;
        }

        /**
         * Set the Alert Dialog items (via char sequence array) that require
         * to be checked/unchecked individually (single-choice) and handle all
         * item flips
         * @param items items resource id array or char sequence constants
         * @param checkedItem integer array index value indicating item that
         *                     should start out with check mark
         * @param listener callback to handle all item check/uncheck events
         */
        public Builder applySingleChoice(CharSequence[] items, int checkedItem,
            final OnClickListener listener) {
            params.w = items;
            params.A = listener;
            params.L = checkedItem;
            params.K = true;
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(int titleId) {
            setTitle2(titleId);
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(int messageId) {
            setMessageRes(messageId);
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(int textId, OnClickListener listener) {
            setPositiveButtonRes(textId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(int textId, OnClickListener listener) {
            setNegativeButtonRes(textId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNeutralButton(int textId, OnClickListener listener) {
            setNeutralButtonRes(textId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            params.o = text;
            params.q = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            applyCancelable(cancelable);
            return this;
        }

        @Override
        public AlertDialog.Builder setOnCancelListener(OnCancelListener listener) {
            applyOnCancelListener(listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setOnDismissListener(OnDismissListener listener) {
            applyOnDismissListener(listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(int itemsId, OnClickListener listener) {
            applyItems(itemsId, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(CharSequence[] items, OnClickListener listener) {
            params.w = items;
            params.A = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
            OnMultiChoiceClickListener listener) {
            applyMultiChoice(params.a.getResources().getTextArray(itemsId), checkedItems, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem,
            OnClickListener listener) {
            applySingleChoice(params.a.getResources().getTextArray(itemsId), checkedItem, listener);
            return this;
        }

        /**
         * call this method to create the dialog
         */
        @Override
        public COUIAlertDialog create() {
            // The dialog gets the themed params context and the raw theme id, which the dialog
            // constructor resolves again.
            final COUIAlertDialog dialog = new COUIAlertDialog(params.a, themeResId);
            params.a(dialog.controller);
            // Touch-outside cancel is only ever switched on here; a non-cancelable build leaves it
            // at the dialog's default.
            dialog.setCancelable(params.r);
            if (params.r) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Cancel and dismiss listeners are always set, so a null listener clears any earlier
            // one.
            dialog.setOnCancelListener(params.t);
            dialog.setOnDismissListener(params.u);
            // A null key listener is skipped, not set.
            if (params.v != null) {
                dialog.setOnKeyListener(params.v);
            }
            return dialog;
        }
    }
}
