/*
 * Builds and shows a dialog from a named layout resource: a title bar with an icon, a content area
 * holding a message or a list, a slot for a caller's view, and up to three buttons. The Builder
 * only records settings. create() constructs the dialog, whose constructor inflates the layout and
 * looks up each part, and then pushes the title, icon, view, message, buttons, cancel and key
 * behaviour, and any list into it. All button clicks go through one onClick, which dismisses the
 * dialog and then calls the matching listener. Each show() recomputes which areas are visible from
 * the current state.
 */
package com.jalvedex.resource;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Implements View.OnClickListener so that the three layout buttons share one handler, which tells
 * them apart by reference.
 */
public class CustomDialog extends Dialog implements DialogInterface, View.OnClickListener {
  TextView titleView;
  Button positiveButton;
  Button neutralButton;
  Button negativeButton;
  /**
   * Assigned only through setButton; a null listener still lets the button dismiss the dialog.
   */
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener negativeListener;
  private DialogInterface.OnClickListener neutralListener;
  private LinearLayout buttonLayout;
  /**
   * Null means no caller view; updateVisibility then chooses between the message or list area and
   * nothing.
   */
  private View customView;
  private ScrollView scrollView;
  private TextView messageView;
  private ImageView iconView;
  /**
   * Stays null until initListView runs; updateVisibility treats a non-null list as content to
   * show.
   */
  private ListView listView;
  private FrameLayout customContentLayout;
  private LinearLayout contentLayout;
  private LinearLayout titleContent;
  /**
   * Loaded once in the constructor but only applied to the window in show(), after the window
   * exists.
   */
  private Drawable backgroundDrawable;

  /**
   * Records settings and applies none of them until create(); each create() builds a new dialog
   * from the current values.
   */
  public static final class Builder {
    private Context context;
    private int iconResId;
    private Drawable iconDrawable;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence neutralText;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnKeyListener keyListener;
    private DialogInterface.OnClickListener itemsListener;
    private DialogInterface.OnCancelListener cancelListener;
    private View view;
    private CharSequence[] items;
    private ListAdapter adapter;
    /**
     * Defaults to true, so a dialog can be cancelled unless setCancelable(false) is called.
     */
    private boolean cancelable = true;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    public Builder(final Context context) {
      this.context = context;
    }

    public final CustomDialog create() {
      final CustomDialog dialog = new CustomDialog(context);

      // Writes the label directly instead of calling the dialog's setTitle override, so
      // super.setTitle is not called here.
      dialog.titleView.setText(title);

      if (iconResId != 0) dialog.setIcon(iconResId);

      // Applied after the resource id, so when both are set the drawable is the icon that shows.
      if (iconDrawable != null) dialog.setIcon(iconDrawable);

      // Called even with a null view, which clears the custom slot.
      dialog.setView(view);

      dialog.setMessage(message);

      if (positiveText != "") {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
      } else {
        dialog.positiveButton.setVisibility(View.GONE);
      }

      if (negativeText != "") {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
      } else {
        dialog.negativeButton.setVisibility(View.GONE);
      }

      if (neutralText != "") {
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
      } else {
        dialog.neutralButton.setVisibility(View.GONE);
      }

      dialog.setCancelable(cancelable);

      // Passed on even when null, so any cancel listener on a new dialog is replaced.
      dialog.setOnCancelListener(cancelListener);

      if (keyListener != null) dialog.setOnKeyListener(keyListener);

      // An explicit adapter wins over items whatever order they were set in. For example,
      // setItems(...) then setAdapter(a, l) uses a, with whichever listener was set last. The
      // field is also assigned here, so a second create() reuses this same ArrayAdapter.
      if (adapter == null && items != null) adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_item, android.R.id.text1, items);

      // Only one listener is passed through: initListView ignores the click listener when a
      // selection listener is present.
      if (adapter != null) dialog.initListView(adapter, this.itemsListener, this.itemSelectedListener);

      return dialog;
    }

    public final Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
      this.adapter = adapter;
      this.itemsListener = listener;
      return this;
    }

    public final Builder setCancelable(final boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public final Builder setIcon(final int icon) {
      iconResId = icon;
      return this;
    }

    public final Builder setIcon(final Drawable icon) {
      iconDrawable = icon;
      return this;
    }

    public final Builder setItems(final int items, final DialogInterface.OnClickListener listener) {
      this.items = context.getResources().getTextArray(items);
      this.itemsListener = listener;
      return this;
    }

    public final Builder setItems(final CharSequence[] items, final DialogInterface.OnClickListener listener) {
      this.items = items;
      this.itemsListener = listener;
      return this;
    }

    public final Builder setMessage(final int message) {
      this.message = context.getText(message);
      return this;
    }

    public final Builder setMessage(final CharSequence message) {
      this.message = message;
      return this;
    }

    public final Builder setNegativeButton(final int text, final DialogInterface.OnClickListener listener) {
      this.negativeText = context.getText(text);
      this.negativeListener = listener;
      return this;
    }

    public final Builder setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
      negativeText = text;
      this.negativeListener = listener;
      return this;
    }

    public final Builder setNeutralButton(final int text, final DialogInterface.OnClickListener listener) {
      this.neutralText = context.getText(text);
      this.neutralListener = listener;
      return this;
    }

    public final Builder setNeutralButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
      neutralText = text;
      this.neutralListener = listener;
      return this;
    }

    public final Builder setOnCancelListener(final DialogInterface.OnCancelListener cancelListener) {
      this.cancelListener = cancelListener;
      return this;
    }

    public final Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
      itemSelectedListener = listener;
      return this;
    }

    public final Builder setOnKeyListener(final DialogInterface.OnKeyListener onKeyListener) {
      this.keyListener = onKeyListener;
      return this;
    }

    public final Builder setPositiveButton(final int textId, final DialogInterface.OnClickListener listener) {
      this.positiveText = context.getText(textId);
      this.positiveListener = listener;
      return this;
    }

    public final Builder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
      this.positiveText = text;
      this.positiveListener = listener;
      return this;
    }

    public final Builder setTitle(final int textId) {
      title = context.getText(textId);
      return this;
    }

    public final Builder setTitle(final CharSequence text) {
      title = text;
      return this;
    }

    public final Builder setView(final View view) {
      this.view = view;
      return this;
    }

    /**
     * The dialog is returned already showing, so callers can keep a handle to dismiss it.
     */
    public final CustomDialog show() {
      final CustomDialog dialog = create();
      dialog.show();
      return dialog;
    }
  }

  /**
   * scan view tree and find view by name
   */
  private <T extends View> T findViewByName(final String name) {
    // A missing id gives null after a warning, and the constructor dereferences several of these
    // results directly.
    final T view = findViewById(ResourceHelper.id(name));
    if (view == null) Log2.logger.w("can't find view with id %s", name);
    return view;
  }

  /**
   * Builds a button in code with the same look as the dialog buttons. Its id comes from
   * ResourceHelper.myId, and its background changes with press and focus.
   */
  public static Button newButton(final Context context, final String name) {
    final Button button = new Button(context);
    button.setId(ResourceHelper.myId(name, true));
    button.setTextColor(Color.BLACK);
    button.setTextSize(14.0f);
    button.setTypeface(Typeface.DEFAULT_BOLD);
    StateListDrawable sld = new StateListDrawable();
    sld.addState(new int[] { android.R.attr.state_pressed }, ResourceHelper.drawable("alert_button_pressed"));
    sld.addState(new int[] { android.R.attr.state_focused }, ResourceHelper.drawable("alert_button_selected"));
    // The empty state set matches every state, so it must be added last. StateListDrawable uses
    // the first state that matches, and placing this entry earlier would hide the pressed and
    // focused images.
    sld.addState(new int[] {}, ResourceHelper.drawable("alert_button"));
    button.setBackgroundDrawable(sld);
    button.setSelected(true);
    button.setSingleLine(true);
    return button;
  }

  public CustomDialog(final Context context) {
    super(context);
    // Window features have to be requested before setContentView, so this step must stay above the
    // layout inflation.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    backgroundDrawable = ResourceHelper.drawable("dialog_bg");

    setContentView(ResourceHelper.layout(getContext(), "custom_dialog"));

    titleContent = findViewByName("dialog_title_content");
    iconView = findViewByName("dialog_icon");
    titleView = findViewByName("dialog_title");

    contentLayout = findViewByName("dialog_content");
    messageView = findViewByName("dialog_message");
    scrollView = findViewByName("dialog_scroll");
    // scrollView is dereferenced here, so a layout without that id fails in the constructor, not
    // later.
    scrollView.setFocusable(false);
    customContentLayout = findViewByName("dialog_custom_content");
    buttonLayout = findViewByName("dialog_button_content");
    positiveButton = findViewByName("dialog_button_positive");
    neutralButton = findViewByName("dialog_button_neutral");
    negativeButton = findViewByName("dialog_button_negative");

    // All three buttons must exist in the layout, because the listener is set without a null
    // check.
    positiveButton.setOnClickListener(this);
    neutralButton.setOnClickListener(this);
    negativeButton.setOnClickListener(this);
  }

  /**
   * get the button for the given button id
   */
  public Button getButton(final int whichButton) {
    // Any other value returns null, which setButton uses to ignore unknown button ids.
    switch (whichButton) {
    case DialogInterface.BUTTON_POSITIVE:
      return positiveButton;
    case DialogInterface.BUTTON_NEGATIVE:
      return negativeButton;
    case DialogInterface.BUTTON_NEUTRAL:
      return neutralButton;
    }
    return null;
  }

  /**
   * get the list view object
   */
  public ListView getListView() {
    return listView;
  }

  /**
   * create list view and set it.
   */
  void initListView(final ListAdapter adapter, final DialogInterface.OnClickListener listener, final AdapterView.OnItemSelectedListener selectedListener) {
    // Creates a fresh ListView each call, so a second call replaces the earlier list and its
    // listeners.
    listView = new ListView(getContext());
    listView.setId(ResourceHelper.myId("list_dialog_listview", true));

    listView.setDividerHeight(DensityUtil.rp(1));
    listView.setHorizontalScrollBarEnabled(true);

    // Three equal colour stops give a uniform divider rather than a visible gradient.
    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        new int[] { Color.parseColor("#fff0b8"), Color.parseColor("#fff0b8"), Color.parseColor("#fff0b8") });
    listView.setDivider(gd);
    listView.setCacheColorHint(Color.TRANSPARENT);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    lp.topMargin = DensityUtil.rp(5);
    lp.leftMargin = DensityUtil.rp(5);
    lp.rightMargin = DensityUtil.rp(5);
    listView.setLayoutParams(lp);
    listView.setAdapter(adapter);

    // A selection listener takes precedence. When one is given, no item-click handler is
    // installed, so the items click listener is never called from this list.
    if (selectedListener != null) listView.setOnItemSelectedListener(selectedListener);
    else if (listener != null) {
      final CustomDialog dialog = this;
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(final AdapterView<?> av, final View v, final int i, final long l) {
          // The dialog is dismissed before the listener runs. The list position is passed as the
          // "which" argument, for example 2 for the third row.
          dialog.dismiss();
          listener.onClick(dialog, i);
        }
      });
    }

    // Clears whatever the layout put in the content area, so the list takes the place of the
    // message views.
    contentLayout.removeAllViews();
    contentLayout.addView(listView);
  }

  @Override
  public void onClick(final View v) {
    // Dismisses on every button click, even when no listener is set for that button.
    dismiss();
    if (v == positiveButton) {
      if (positiveListener != null) positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    } else if (v == negativeButton) {
      if (negativeListener != null) negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    } else if (v == neutralButton) {
      if (neutralListener != null) neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
    }
  }

  /**
   * An unknown id does nothing at all: neither the text nor a listener is stored.
   */
  public void setButton(final int which, final CharSequence text, final DialogInterface.OnClickListener listener) {
    final Button button = getButton(which);
    if (button != null) {
      button.setText(text);
      switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        positiveListener = listener;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        negativeListener = listener;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        neutralListener = listener;
        break;
      }
    }
  }

  public void setIcon(final int iconId) {
    iconView.setImageResource(iconId);
  }

  public void setIcon(final Drawable icon) {
    iconView.setImageDrawable(icon);
  }

  public void setMessage(final CharSequence message) {
    messageView.setText(message);
  }

  @Override
  public void setTitle(final CharSequence title) {
    super.setTitle(title);
    titleView.setText(title);
  }

  /**
   * Set the background image of the title bar.
   * 
   * @param resid the drawable resource id of the image.
   */
  public void setTitleBgRes(final int resid) {
    titleContent.setBackgroundResource(resid);
  }

  /**
   * Set the color of title text.
   * 
   * @param color the color of the title.
   */
  public void setTitleColor(final int color) {
    titleView.setTextColor(color);
  }

  public void setView(final View view) {
    customView = view;
    // Clears the slot before adding the view, so repeated calls keep only the latest view.
    customContentLayout.removeAllViews();
    if (customView != null) customContentLayout.addView(customView);
  }

  @Override
  public void show() {
    // Runs before super.show() so the visible areas match any setters called since the last show.
    updateVisibility();
    super.show();
    final Window window = getWindow();
    // getWindow() can return null, so the background is set only when a window exists.
    if (window != null) window.setBackgroundDrawable(backgroundDrawable);
  }

  void updateVisibility() {
    if (customView != null) {
      customContentLayout.setVisibility(View.VISIBLE);
      contentLayout.setVisibility(View.GONE);
    } else {
      customContentLayout.setVisibility(View.GONE);
      // With no custom view, the content area is hidden only when the message is empty and no list
      // was created.
      if (Strings.isEmpty(messageView.getText()) && listView == null) contentLayout.setVisibility(View.GONE);
      else contentLayout.setVisibility(View.VISIBLE);
    }
    // The whole button bar is hidden when all three labels are empty. Otherwise each button is
    // shown or hidden by its own label, which overrides any visibility create() set earlier.
    if (Strings.isEmpty(positiveButton.getText()) && Strings.isEmpty(neutralButton.getText()) && Strings.isEmpty(negativeButton.getText())) buttonLayout.setVisibility(View.GONE);
    else {
      buttonLayout.setVisibility(View.VISIBLE);

      positiveButton.setVisibility(Strings.isEmpty(positiveButton.getText()) ? View.GONE : View.VISIBLE);
      negativeButton.setVisibility(Strings.isEmpty(negativeButton.getText()) ? View.GONE : View.VISIBLE);
      neutralButton.setVisibility(Strings.isEmpty(neutralButton.getText()) ? View.GONE : View.VISIBLE);
    }
  }
}
