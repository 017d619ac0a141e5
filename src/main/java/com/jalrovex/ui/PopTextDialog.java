/*
 * A themed Dialog, plus a builder that fills one shared layout, view_pop_dialog, with a title, a
 * message or custom content, and up to two buttons. The builder only stores values. create
 * inflates the layout, hides the pieces that were not supplied, and wires button clicks to the
 * stored listeners, passing the new dialog and the button constant. Buttons do not dismiss the
 * dialog on their own, so a listener that should close it must call dismiss itself; a tap outside
 * always cancels it.
 */
package com.jalrovex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrovex.financemaster.R;

public class PopTextDialog extends Dialog {

    public PopTextDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses the app's dialog style as the theme.
     */
    public PopTextDialog(Context context) {
        this(context, R.style.dialog);
    }

    /**
     * Fields not set leave their parts hidden. The same builder can call create again; a custom
     * layout resource is then inflated anew.
     */
    public static class Builder {
        /**
         * Context used for resource lookups, inflation and the dialog itself.
         */
        private Context mContext;
        private CharSequence mTitle, mMessage;
        private CharSequence mPositiveButtonText, mNegativeButtonText;
        private View mCustomContent;
        /**
         * Layout id for custom content; 0 means none.
         */
        private int mCustomContentRes = 0;

        /**
         * Each listener is attached only when its button also has text.
         */
        DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Set the Dialog message from String
         * @param message
         * @return
         */
        public Builder setMessage(CharSequence message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // Resource ids are resolved when the setter is called, through the builder's context.
            this.mMessage = mContext.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.mTitle = mContext.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            this.mTitle = title;
            return this;
        }

        /**
         * A layout id that is inflated during create. If a View is also set, the View is used
         * instead.
         */
        public Builder setView(int customContentRes) {
            this.mCustomContentRes = customContentRes;
            return this;
        }

        /**
         * The View is added to the dialog's container as is, so it must not already have a parent
         * when create runs.
         */
        public Builder setView(View customContent) {
            this.mCustomContent = customContent;
            return this;
        }

        /**
         * Set the positive button resource and its listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.mPositiveButtonText = mContext.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and its listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(CharSequence positiveButtonText, DialogInterface.OnClickListener listener) {
            this.mPositiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.mNegativeButtonText = mContext.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButtonText, DialogInterface.OnClickListener listener) {
            this.mNegativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public PopTextDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PopTextDialog dialog = new PopTextDialog(mContext);
            dialog.setCanceledOnTouchOutside(true);
            // Inflated without a parent; the dialog becomes its parent through setContentView at
            // the end of create.
            View layout = inflater.inflate(R.layout.view_pop_dialog, null);

            // An empty or null title hides the whole title bar, not just the text.
            if (TextUtils.isEmpty(mTitle)) {
                layout.findViewById(R.id.pop_title_parent).setVisibility(View.GONE);
            } else {
                ((TextView)layout.findViewById(R.id.pop_title)).setText(mTitle);
            }

            Button btnConfirm = (Button)layout.findViewById(R.id.pop_confirm);
            Button btnCancel = (Button)layout.findViewById(R.id.pop_cancel);
            View btnDivider = layout.findViewById(R.id.pop_btn_divider);

            // Three cases. With both buttons, both show. With one button, the other and the
            // divider are hidden and the remaining button gets the btn_setup_selector background.
            // With no button, the whole button row and pop_div are hidden.
            if (mPositiveButtonText != null || mNegativeButtonText != null) {
                if (mPositiveButtonText != null) {
                    btnConfirm.setText(mPositiveButtonText);
                    if (positiveButtonClickListener != null) {
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The listener gets the dialog being built, so it can dismiss it.
                                positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                    }
                } else {
                    btnConfirm.setVisibility(View.GONE);
                    btnCancel.setBackgroundResource(R.drawable.btn_setup_selector);
                    btnDivider.setVisibility(View.GONE);
                }

                if (mNegativeButtonText != null) {
                    btnCancel.setText(mNegativeButtonText);
                    if (this.negativeButtonClickListener != null) {
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
                    }
                } else {
                    btnCancel.setVisibility(View.GONE);
                    btnConfirm.setBackgroundResource(R.drawable.btn_setup_selector);
                    btnDivider.setVisibility(View.GONE);
                }
            } else {
                layout.findViewById(R.id.buttons).setVisibility(View.GONE);
                layout.findViewById(R.id.pop_div).setVisibility(View.GONE);
            }

            TextView message = (TextView) layout.findViewById(R.id.pop_content);
            ViewGroup customContentParent = (ViewGroup) layout.findViewById(R.id.content_custom);
            // Custom content replaces the message: the message view is hidden even when a message
            // was also set.
            if (mCustomContent != null || mCustomContentRes != 0) {
                message.setVisibility(View.GONE);
                customContentParent.setVisibility(View.VISIBLE);
                // Clears whatever the layout placed in the container before the content is added.
                customContentParent.removeAllViews();
                // A View passed directly wins over a layout resource. A layout resource is
                // inflated anew for each create, so each dialog gets its own view.
                View customContent = mCustomContent;
                if (customContent == null && mCustomContentRes != 0) {
                    customContent = LayoutInflater.from(mContext).inflate(mCustomContentRes, customContentParent, false);
                }
                customContentParent.addView(customContent);
            } else {
                message.setVisibility(View.VISIBLE);
                customContentParent.setVisibility(View.GONE);
                // With no custom content, the message view stays visible even when no message was
                // set.
                message.setText(mMessage);
            }

            // Content is set last, so every visibility change above is in place before the dialog
            // is shown.
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
