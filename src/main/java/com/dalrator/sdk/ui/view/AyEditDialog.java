/*
 * Builds a centered text-entry dialog with a title, one input field and OK/Cancel buttons, and
 * hands the trimmed input to a listener when OK is tapped. show() first calls initMainLayout() to
 * inflate and style the views and wire the button clicks, then creates the Dialog, sizes it and
 * displays it. The static helpers construct an instance, show it, then attach the listener and
 * make the dialog non-cancelable. The listener is read only at click time, so setting it after
 * show() still works. dlg, cancelLayout and messageTxt are null until show() runs, so methods that
 * use them only take effect after it.
 */
package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class AyEditDialog {
    private Context context;
    private LinearLayout layoutMain;
    private TextView titleTxt;
    /**
     * Package-private, and assigned only in initMainLayout(), so it is null before show().
     */
    EditText messageTxt;
    private LinearLayout okLayout;
    private LinearLayout cancelLayout;
    private AyButton ok;
    private AyButton cancel;

    /**
     * This grey set styles the Cancel button and also fills the title background.
     */
    private int cancel_bg_color = Color.rgb(225, 225, 225);
    private int cancel_txt_color = Color.rgb(92, 92, 92);
    private int cancel_line_color = Color.rgb(137, 137, 137);
    /**
     * A single base size shared by the title, the buttons and, two points smaller, the input text.
     */
    private int textSize;

    /**
     * Read when OK is clicked, not when the dialog is built.
     */
    AyEditDialogListener listener;
    /**
     * Null until show(); hideCancelBtn, dialogNeverDismiss and isShowing check for that.
     */
    public Dialog dlg;

    public interface AyEditDialogListener {
        public void afterClick(String txt);
    }

    public void setListener(AyEditDialogListener listener) {
        this.listener = listener;
    }

    public AyEditDialog(Context context) {
        this.context = context;

        // With window_title_txtsize 18, textSize is 15: title and buttons use 15 and the input
        // uses 13.
        textSize = DalratorConfSetting.window_title_txtsize - 3;

    }

    private void initMainLayout() {
        // Every call inflates a fresh layout, so calling show() again replaces all the views and
        // click handlers.
        layoutMain = (LinearLayout) View.inflate(context, A.Y("R.layout.ay_editdialog"), null);

        messageTxt = (EditText) layoutMain.findViewById(A.Y("R.id.ay_edit_dialog_message"));
        titleTxt = (TextView) layoutMain.findViewById(A.Y("R.id.ay_edit_dialog_txt_title"));

        ok = (AyButton) layoutMain.findViewById(A.Y("R.id.ay_edit_dialog_ok"));
        cancel = (AyButton) layoutMain.findViewById(A.Y("R.id.ay_edit_dialog_cancel"));

        titleTxt.setBackgroundColor(cancel_bg_color);
        int btnColor = Palette.themeColor();
        // The input border uses the same theme color as the OK button fill, on a white body with
        // square corners.
        GradientDrawable shape = ShapeTool.getNormalBtnShapeNoRadius(context, btnColor, Palette.white);
        messageTxt.setBackgroundDrawable(shape);

        // The hint depends on which app is running; every other app gets the generic prompt.
        if (CurrentApp.currentAppIsSanjinxing_Driver()) {
            messageTxt.setHint("请输入单个乘客的价格");
        } else {
            messageTxt.setHint("请输入");

        }
        // OK takes the theme color for both fill and line; Cancel takes the grey fill, darker line
        // and grey text.
        ok.setSpecialBtnNoYuanjiao(context, btnColor, btnColor, Palette.chosenRowFill, Palette.white, 8);
        cancel.setSpecialBtnNoYuanjiao(context, cancel_bg_color, cancel_line_color, Palette.chosenRowFill, cancel_txt_color, 8);

        ok.setText("确定");
        cancel.setText("取消");

        ok.setTextSize(textSize);
        cancel.setTextSize(textSize);

        titleTxt.setTextSize(textSize);
        messageTxt.setTextSize(textSize - 2);

        messageTxt.setTextColor(Palette.mainText);

        okLayout = (LinearLayout) layoutMain.findViewById(A.Y("R.id.ay_edit_dialog_ok_layout"));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes first, then the listener gets the text with outer spaces
                // removed, e.g. "  25 " arrives as "25" and blank input arrives as "".
                dlg.dismiss();
                if (listener != null) {
                    listener.afterClick(messageTxt.getText().toString().trim());
                }
            }
        });
        cancelLayout = (LinearLayout) layoutMain.findViewById(A.Y("R.id.ay_edit_dialog_cancel_layout"));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without notifying the listener.
                dlg.dismiss();
            }
        });

    }

    /**
     * Must run after show(), since messageTxt is null until initMainLayout() has run.
     */
    private void setInputType() {
        messageTxt.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Calls show() before setListener(); this is fine because the OK handler reads the listener
     * only when clicked.
     */
    public static void showBiddingDialog(Context context, AyEditDialogListener listener) {
        AyEditDialog ayEditDialog = new AyEditDialog(context);
        ayEditDialog.show("竞价");
        ayEditDialog.setListener(listener);
        ayEditDialog.dialogNeverDismiss();
    }

    public static void showEditDialog(Context context, String title, AyEditDialogListener listener) {
        AyEditDialog ayEditDialog = new AyEditDialog(context);
        ayEditDialog.show(title);
        ayEditDialog.setListener(listener);
        ayEditDialog.dialogNeverDismiss();
    }

    public static void showEditDialogInputText(Context context, String title, AyEditDialogListener listener) {
        AyEditDialog ayEditDialog = new AyEditDialog(context);
        ayEditDialog.show(title);
        ayEditDialog.setInputType();
        ayEditDialog.setListener(listener);
        ayEditDialog.dialogNeverDismiss();
    }

    /**
     * With setCancelable(false), the back key and outside touches no longer close the dialog, so
     * only OK or Cancel do.
     */
    public void dialogNeverDismiss() {
        if (dlg != null) {
            dlg.setCancelable(false);
        }
    }

    /**
     * Has no effect before show(), because cancelLayout is found during initMainLayout().
     */
    public void hideCancelBtn() {
        if (cancelLayout != null) {
            cancelLayout.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return dlg == null ? false : dlg.isShowing();
    }

    public void show(String title) {
        initMainLayout();
        // A null title hides the title row instead of showing an empty bar.
        if (title == null) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setText(title);
            titleTxt.setVisibility(View.VISIBLE);
        }
        dlg = new Dialog(context);
        // The transparent window background lets the inflated layout supply the dialog's only
        // visible background.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(layoutMain);

        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        // Two thirds of the screen width, e.g. 1080 px gives 720 px.
        lp.width = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 3;
        lp.alpha = 1.0f; // 透明度
        window.setAttributes(lp);

        dlg.show();

    }

}
