/*
 * Shows a dialog with a title, a message and up to two buttons, drawn from a custom layout on a
 * transparent, untitled window. Each setter can be called before or after the dialog is first
 * shown. Before onCreate it only stores the value in a field, and onCreate later copies every
 * stored value into the views. After onCreate it writes both the field and the view. onCreate also
 * decides which buttons appear, hiding any button with neither text nor listener, and changes the
 * button row when only one button is left.
 */
package org.teltevik.wmcsermon.sub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.teltevik.wmcsermon.R;

@SuppressWarnings("unused")
public class CustomDialog extends Dialog {

    /**
     * Used only to turn string resource IDs into text in the int overloads.
     */
    private final Context mContext;
    /**
     * Null until onCreate looks it up; the title and message setters test this to know whether the
     * view exists yet.
     */
    private TextView tv_title;
    private TextView tv_message;
    /**
     * Values held for onCreate; null means never set, and onCreate then leaves the layout's own
     * text in place.
     */
    private CharSequence title;
    private CharSequence message;
    private Button bt_positive;
    private Button bt_negative;
    private CharSequence positiveButtonText;
    private View.OnClickListener positiveButtonClickListener;
    private CharSequence negativeButtonText;
    private View.OnClickListener negativeButtonClickListener;
    /**
     * Separator between the two buttons, hidden when fewer than two buttons are visible.
     */
    private View view_button_divider;

    public CustomDialog(Context context) {
        super(context);
        this.mContext = context;
        // Window features must be requested before content is set, so this cannot wait until
        // onCreate calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the custom layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // dialog 를 보여준다.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog 레이아웃 설정
        setContentView(R.layout.custom_dialog);
        // dialog title(block1), message(block2), button(block3)의 객체를 얻어온다.
        tv_title = findViewById(R.id.tv_custom_dialog_title);
        tv_message = findViewById(R.id.tv_custom_dialog_message);
        bt_positive = findViewById(R.id.bt_custom_dialog_positive);
        bt_negative = findViewById(R.id.bt_custom_dialog_negative);
        view_button_divider = findViewById(R.id.view_custom_dialog_button_divider);
        // dialog title(block1)이 사용가능할 경우, text 를 지정한다.
        if (title != null)
            tv_title.setText(title);
        // dialog message(block2)이 사용가능할 경우, text 를 지정한다.
        if (message != null)
            tv_message.setText(message);
        // PositiveButton(block3)이 사용가능할 경우, text, clickListener 를 지정한다.
        if (positiveButtonText != null || positiveButtonClickListener != null) {
            // Text without a listener gives a button that just dismisses the dialog; a listener
            // without text keeps the layout's own label.
            if (positiveButtonText != null)
                bt_positive.setText(positiveButtonText);
            if (positiveButtonClickListener != null)
                bt_positive.setOnClickListener(positiveButtonClickListener);
            else
                bt_positive.setOnClickListener(v -> dismiss());
        } else
            bt_positive.setVisibility(View.GONE);
        // NegativeButton(block3)이 사용가능할 경우, text, clickListener 를 지정한다.
        if (negativeButtonText != null || negativeButtonClickListener != null) {
            if (negativeButtonText != null)
                bt_negative.setText(negativeButtonText);
            if (negativeButtonClickListener != null)
                bt_negative.setOnClickListener(negativeButtonClickListener);
            else
                bt_negative.setOnClickListener(v -> dismiss());
        } else
            bt_negative.setVisibility(View.GONE);
        // 버튼이 한개만 쓰일때 GONE 처리한다.
        if ((bt_positive.getVisibility() == View.GONE) || (bt_negative.getVisibility() == View.GONE)) {
            // Reached when one or both buttons are gone; the visible one gets fresh WRAP_CONTENT
            // LinearLayout params with weight 2 in place of its layout settings.
            view_button_divider.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 2;
            if (bt_negative.getVisibility() == View.GONE)
                bt_positive.setLayoutParams(layoutParams);
            if (bt_positive.getVisibility() == View.GONE)
                bt_negative.setLayoutParams(layoutParams);
        }
    }

    // PositiveButton 의 text, clickListener 를 지정한다.
    public void setPositiveButton(CharSequence text, View.OnClickListener l) {
        // Text and listener reach the button at once only after onCreate. A null listener then
        // clears the click handler, whereas before onCreate a null listener makes the button
        // dismiss the dialog. No setter changes visibility, so a button hidden in onCreate stays
        // hidden.
        if (bt_positive != null) {
            bt_positive.setText(text);
            bt_positive.setOnClickListener(l);
            positiveButtonText = text;
            positiveButtonClickListener = l;
        } else {
            positiveButtonText = text;
            positiveButtonClickListener = l;
        }
    }

    /**
     * Same as the CharSequence form after resolving textResId through mContext; an unknown ID
     * throws Resources.NotFoundException.
     */
    public void setPositiveButton(int textResId, View.OnClickListener l) {
        if (bt_positive != null) {
            positiveButtonText = mContext.getResources().getString(textResId);
            positiveButtonClickListener = l;
            bt_positive.setText(positiveButtonText);
            bt_positive.setOnClickListener(positiveButtonClickListener);
        } else {
            positiveButtonText = mContext.getResources().getString(textResId);
            positiveButtonClickListener = l;
        }
    }

    // NegativeButton 의 text, clickListener 를 지정한다.
    public void setNegativeButton(CharSequence text, View.OnClickListener l) {
        // Mirrors setPositiveButton for the negative button, including the different null-listener
        // result before and after onCreate.
        if (bt_negative != null) {
            bt_negative.setText(text);
            bt_negative.setOnClickListener(l);
            negativeButtonText = text;
            negativeButtonClickListener = l;
        } else {
            negativeButtonText = text;
            negativeButtonClickListener = l;
        }
    }

    public void setNegativeButton(int textResId, View.OnClickListener l) {
        if (bt_negative != null) {
            negativeButtonText = mContext.getResources().getString(textResId);
            negativeButtonClickListener = l;
            bt_negative.setText(negativeButtonText);
            bt_negative.setOnClickListener(negativeButtonClickListener);
        } else {
            negativeButtonText = mContext.getResources().getString(textResId);
            negativeButtonClickListener = l;
        }
    }

    // dialog title(block1)의 text 지정한다.
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle, so the text goes into the layout's title view, not the window
        // title that the constructor turned off.
        if (tv_title != null) {
            tv_title.setText(title);
            this.title = title;
        } else
            this.title = title;
    }

    /**
     * Resolves titleResId through mContext, then behaves like the CharSequence form.
     */
    public void setTitle(int titleResId) {
        if (tv_title != null) {
            title = mContext.getResources().getString(titleResId);
            tv_title.setText(title);
        } else
            title = mContext.getResources().getString(titleResId);
    }

    // dialog message(block2)의 text 지정한다.
    public void setMessage(CharSequence message) {
        // Stores the message and, once onCreate has run, shows it at once.
        if (tv_message != null) {
            tv_message.setText(message);
            this.message = message;
        } else
            this.message = message;
    }

    public void setMessage(int messageResId) {
        if (tv_message != null) {
            message = mContext.getResources().getString(messageResId);
            tv_message.setText(message);
        } else
            message = mContext.getResources().getString(messageResId);
    }
}
