/*
 * Builds a search bar: a rounded white box holding a search icon, a text input and a clear icon,
 * returned through getSearchLayout(). The constructor inflates the views once, then sets default
 * padding and a light grey background, which the public setters can override afterwards. The clear
 * icon shows while the input holds text and empties the input when tapped. Each text change is
 * passed to a SearchEditListener, and each tap on the input to an onClickSearchEditListener. Both
 * listeners are read when the event happens, so they can be set at any time after construction.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SearchEditViewMaker {
    private Context context;
    private LinearLayout mainLayout;
    private ImageView search_icon;
    /**
     * Package-private so the anonymous listeners below can reach them.
     */
    EditText input;
    ImageView delete_icon;

    SearchEditListener searchEditListener;
    onClickSearchEditListener onClickSearchEditListener;

    public interface SearchEditListener {
        public void afterTextChanged(Editable s);
    }

    public interface onClickSearchEditListener {
        public void onClick();
    }

    public SearchEditViewMaker(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // Only the constructor calls init(), so mainLayout is always null here; afterwards every
        // setter can rely on it being set.
        if (mainLayout == null) {
            initMainLayout();
            // Default padding is 1/60 of the screen width on each side, e.g. 1080 px gives 18 px.
            int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
            setPadding(padding, padding, padding, padding);
            setBackgroundColor(Color.rgb(242, 242, 242));
        }
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.search_edit_layout"), null);
        LinearLayout searchEditMain = (LinearLayout) mainLayout.findViewById(A.Y("R.id.search_edit_main"));
        GradientDrawable normalBtnShape = ShapeTool.getNormalBtnShape(context, Palette.white, Color.rgb(221, 222, 224));
        // setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            searchEditMain.setBackground(normalBtnShape);
        } else {
            searchEditMain.setBackgroundDrawable(normalBtnShape);
        }
        search_icon = (ImageView) mainLayout.findViewById(A.Y("R.id.search_edit_icon"));
        input = (EditText) mainLayout.findViewById(A.Y("R.id.search_edit_txt"));
        delete_icon = (ImageView) mainLayout.findViewById(A.Y("R.id.search_edit_delete_icon"));
        // The clear icon starts hidden and appears only once the text-change callback sees input.
        delete_icon.setVisibility(View.GONE);
        // Both icons are square at 1/20 of the screen width, e.g. 54 px on a 1080 px screen, and
        // share one LayoutParams object.
        int searchIconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 20;
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(searchIconWidth, searchIconWidth);
        search_icon.setLayoutParams(layoutParam);
        delete_icon.setLayoutParams(layoutParam);

        search_icon.setImageResource(A.Y("R.drawable.search_icon_gray"));
        delete_icon.setImageResource(A.Y("R.drawable.upload_info_delete"));
        delete_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher below, which hides this icon and
                // reports the empty text to the listener.
                input.setText("");
            }
        });
        // Four points below the configured window title size.
        input.setTextSize(DalratorConfSetting.window_title_txtsize - 4);
        input.setHintTextColor(Palette.secondText);
        // Hint and typed text use the same secondary color.
        input.setTextColor(Palette.secondText);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a non-null, empty sequence hides the icon; any other case, including null,
                // shows it.
                if (s != null && s.length() == 0) {
                    delete_icon.setVisibility(View.GONE);
                } else {
                    delete_icon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every edit, including the clear from the delete icon.
                if (searchEditListener != null) {
                    searchEditListener.afterTextChanged(s);
                }
            }
        });
        // After setFocusable(false) the input no longer takes typing, but taps still reach this
        // handler.
        input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickSearchEditListener != null) {
                    onClickSearchEditListener.onClick();
                }
            }
        });

    }

    public LinearLayout getSearchLayout() {
        return mainLayout;
    }

    /**
     * Like the other setters, this acts on views created in the constructor, so it can be called
     * any time after construction.
     */
    public void setBackgroundColor(int backgroundColor) {
        mainLayout.setBackgroundColor(backgroundColor);

    }

    public void setFocusable(boolean focusable) {
        input.setFocusable(focusable);
    }

    public void setHintText(String content) {
        input.setHint(content);
    }

    /**
     * Only stores the callback; the click handler on the input reads it on each tap.
     */
    public void setOnnClickSearchEditListener(onClickSearchEditListener onClickSearchEditListener) {
        this.onClickSearchEditListener = onClickSearchEditListener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mainLayout.setPadding(left, top, right, bottom);
    }

    public void setSearchEditListener(SearchEditListener searchEditListener) {
        this.searchEditListener = searchEditListener;
    }
}
