/*
 * Robolectric tests of the resource library against a plain Activity. They cover CustomDialog's
 * builder, ResourceHelper's string, drawable and layout lookups, BitmapCache eviction, ids from
 * myId and PausableAdapter's held notifications. JUnit makes a new instance per test, so each test
 * gets its own activity and click record.
 */
package com.jalvedex.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {
  private final Activity activity = Robolectric.setupActivity(Activity.class);
  private final int[] clicked = { 0 };
  private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
      // Records the which value of the last click: a button constant for dialog buttons, the item
      // position for lists.
      clicked[0] = which;
    }
  };

  private static int visibility(final CustomDialog dialog, final String name) {
    // Looks the view up by name through ResourceHelper.id, for layout parts that have no field on
    // the dialog.
    return dialog.findViewById(ResourceHelper.id(name)).getVisibility();
  }

  @Test
  public void customDialogShowsWhatWasSetAndTellsTheClickedButton() {
    final CustomDialog dialog = new CustomDialog.Builder(activity).setTitle("Quit").setIcon(ResourceHelper.drawable("e0"))
        .setMessage("Leave the game?").setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
    assertEquals("Quit", dialog.titleView.getText().toString());
    assertEquals("Leave the game?", ((TextView) dialog.findViewById(ResourceHelper.id("dialog_message"))).getText().toString());
    assertEquals(View.VISIBLE, dialog.positiveButton.getVisibility());
    assertEquals(View.VISIBLE, dialog.negativeButton.getVisibility());
    // Only buttons given a label are shown; the neutral one was never set.
    assertEquals(View.GONE, dialog.neutralButton.getVisibility());
    dialog.negativeButton.performClick();
    assertFalse(dialog.isShowing());
    // Clicking a button both dismisses the dialog and reports which button it was, here
    // BUTTON_NEGATIVE.
    assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);

    final CustomDialog list = new CustomDialog.Builder(activity).setItems(new CharSequence[] { "easy", "hard" }, listener).show();
    // Clicking item 1 reports its position, 1, and dismisses the list; the button row stays hidden
    // because no buttons were set.
    list.getListView().performItemClick(null, 1, 1);
    assertEquals(1, clicked[0]);
    assertFalse(list.isShowing());
    assertEquals(View.GONE, visibility(list, "dialog_button_content"));

    final CustomDialog custom = new CustomDialog.Builder(activity).setMessage("hidden").setView(new View(activity)).show();
    // A custom view takes the place of the message: the message area is hidden even though a
    // message was set.
    assertEquals(View.GONE, visibility(custom, "dialog_content"));
    assertEquals(View.VISIBLE, visibility(custom, "dialog_custom_content"));
  }

  @Test
  public void stringsGiveTheTextOrTheKey() {
    assertEquals("接受", ResourceHelper.string("accept"));
    // A key with no text comes back unchanged instead of as null.
    assertEquals("no_such_key", ResourceHelper.string("no_such_key"));
  }

  @Test
  public void drawablesAreBuiltLoadedCachedOrNull() {
    for (final String name : new String[] { "friendtop", "line", "title", "grouptop", "circle", "bubble_self", "bubble_friend" }) {
      assertNotNull(name, ResourceHelper.drawable(name));
    }
    assertTrue(ResourceHelper.drawable("bubble_self") instanceof BubbleDrawable);
    assertTrue(ResourceHelper.drawable("alert_button") instanceof NinePatchDrawable);
    assertTrue(ResourceHelper.drawable("searchbtn") instanceof BitmapDrawable);
    // With true, e0 comes back as a ScaledBitmapDrawable, sized by density.
    assertTrue(ResourceHelper.drawable("e0", true) instanceof ScaledBitmapDrawable);
    // The same cached bitmap comes back whether or not a padding rect is passed.
    assertSame(ResourceHelper.bitmap("dialog_bg", null), ResourceHelper.bitmap("dialog_bg", new Rect()));
    // An unknown image name gives null instead of throwing.
    assertNull(ResourceHelper.drawable("no_such_image"));
  }

  @Test
  public void bitmapCacheDropsTheLeastRecentlyUsedAndKeepsPadding() {
    final BitmapCache cache = new BitmapCache(2);
    final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    cache.put("a", bitmap, new Rect(1, 2, 3, 4));
    cache.put("b", bitmap);
    cache.get("a");
    // With capacity 2 and a and b stored, reading a makes b the least recently used, so adding c
    // drops b while a keeps its padding.
    cache.put("c", bitmap);
    assertNull(cache.get("b"));
    final Rect padding = new Rect();
    assertSame(bitmap, cache.get("a", padding));
    assertEquals(new Rect(1, 2, 3, 4), padding);
  }

  @Test
  public void layoutsAreBuiltWithTheirNamedChildren() {
    final String[][] layouts = { { "list_dialog", "list_dialog_listview" }, { "list_item_3_part", "list_item_3_content" },
        { "list_item_3_part_inverse", "list_item_3_accessory" }, { "multilayout", "multitext" }, { "title", "title_text" },
        { "webbase", "webbase" }, { "webdialog", "webdialog" }, { "countrycode", "searchbtn" }, { "friend", "friendlist" },
        { "imchat", "chatinput" }, { "emoticon_panel", "emoticon_grid" }, { "newsfeed_dialog", "app_icon" },
        { "custom_dialog", "dialog_button_neutral" } };
    for (final String[] layout : layouts) {
      final View root = ResourceHelper.layout(activity, layout[0]);
      // Each pair names a layout and one child id it must contain.
      assertNotNull(layout[0], root.findViewById(ResourceHelper.id(layout[1])));
    }
    assertTrue(((ViewGroup) ResourceHelper.layout(activity, "imchat")).findViewById(ResourceHelper.id("chatinput")) instanceof ChatInputView);
    assertNull(ResourceHelper.layout(activity, "no_such_layout"));
    // myId with true gives a name its own id, the same id on a repeat call, and the next new name
    // gets the next number.
    final int id = ResourceHelper.myId("new_name", true);
    assertEquals(id, ResourceHelper.myId("new_name", true));
    assertEquals(id + 1, ResourceHelper.myId("newer_name", true));
  }

  @Test
  public void pausedAdapterHoldsNotificationsUntilUnpaused() {
    final PausableAdapter adapter = new PausableAdapter() {
      public int getCount() { return 0; }
      public Object getItem(final int position) { return null; }
      public long getItemId(final int position) { return position; }
      public View getView(final int position, final View view, final ViewGroup parent) { return view; }
    };
    final int[] changes = { 0 };
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        changes[0]++;
      }
    });
    // While the adapter is paused, notifyDataSetChanged reaches no observer; unpausing delivers
    // the held change once.
    adapter.setPaused(true);
    adapter.notifyDataSetChanged();
    assertEquals(0, changes[0]);
    adapter.setPaused(false);
    assertEquals(1, changes[0]);
  }
}
