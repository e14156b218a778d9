/*
 * Supplies the app's UI resources from code rather than from Android resource files: display
 * strings from a static table, bitmaps read from classpath assets under /assets/drawables,
 * drawables built either from gradients and colors or around those bitmaps, and whole view trees
 * assembled by name. Everything is static and shared: stringTable serves string(), bitmapCache
 * holds decoded images for bitmap(), and idMap with the nextId counter hands out view ids.
 * layout() registers each child's id through myId, so a name only resolves through id() after some
 * layout that uses it has been built; before that, id() yields 0. drawable() picks its path by
 * checking the custom list first, then the nine-patch list, and otherwise falls back to a plain
 * image file.
 */
package com.jalvedex.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so a single string table, id map and bitmap cache serve every caller in
 * the process.
 */
public class ResourceHelper {
	/**
	 * Maps a lookup key to its display text, mixing Chinese and English values; string() returns
	 * the key itself for any name not present here, and entries such as base_enter and invitesplay
	 * keep their %s placeholders for the caller to fill in.
	 */
	private final static HashMap<String, String> stringTable = new HashMap<String, String>();
	/**
	 * Names that drawable() builds entirely in code with no image file; this list is checked
	 * before ninePatchNames, so a name placed in both would take the in-code path.
	 */
	private final static List<String> customDrawableNames = Arrays.asList(
			"friendtop", "line", "title", "title2", "grouptop", "circle",
			"bubble_self", "bubble_friend");
	/**
	 * Names whose images are stored as name.9.png and decoded together with their padding;
	 * bitmap() and drawable() both test membership here to choose the nine-patch path.
	 */
	private final static List<String> ninePatchNames = Arrays.asList(
			"hori_btn_hover_left", "hori_btn_hover_right", "hori_btn_hover",
			"hori_btn_left", "hori_btn_right", "hori_btn", "toast_bg",
			"alert_button", "alert_button_pressed", "alert_button_selected",
			"dialog_bg", "dialog_title_bg", "message_title_bg",
			"message_body_bg");
	/**
	 * Maps a view name to the id it was given; once stored, a name keeps its id, so every layout
	 * that uses the same name, such as list_item_3_header in both list row variants, gives its
	 * view the same id.
	 */
	private final static HashMap<String, Integer> idMap = new HashMap<String, Integer>();
	/**
	 * Next id to hand out; each new name takes the current value and bumps it, so the first name
	 * registered gets 32, the second 33, and so on in first-use order.
	 */
	private static int nextId = 32;
	/**
	 * Shared by both branches of bitmap(): the nine-patch branch stores a padding rect alongside
	 * the image, while the plain branch stores the image alone.
	 */
	private final static BitmapCache bitmapCache = new BitmapCache(50);
	static {
		// Runs once when the class loads, so the table is complete before the first string() call.
		stringTable.put("managemember", "管理小组成员");
		stringTable.put("login_fail", "登录失败");
		stringTable.put("uploading", "上传...");
		stringTable.put("accept", "接受");
		stringTable.put("score", "分数:");
		stringTable.put("badformat", " bad format");
		stringTable.put("pass_empty_tip", "密码不能为空.");
		stringTable.put("base_conlost", "连接失败，重新登录...");
		stringTable.put("fromlocal", "发送本地文件");
		stringTable.put("state_busy", "忙");
		stringTable.put("info", "信息");
		stringTable.put("quitgame", "是否要退出游戏?");
		stringTable.put("disallow", "不允许");
		stringTable.put("help", "帮助");
		stringTable.put("createnew", "新建");
		stringTable.put("search", "搜索");
		stringTable.put("im_delete_confirm",
				"Are you sure to delete this instant messeger?");
		stringTable.put("friend_chatgroup", "Chat groups");
		stringTable.put("friend_logout", "Log out");
		stringTable.put("accept_roomrule",
				"You must accept the chatroom rules");
		stringTable.put("sms_friends", "发送 SMS/MMS");
		stringTable.put("avatarbar_items_load_fail",
				"Failed to load avatar items");
		stringTable.put("base_camera_postsend", "发送给朋友和提交");
		stringTable.put("startdown", "开始下载...");
		stringTable.put("takephoto", "Photo");
		stringTable.put("tapchat", "点选这里聊天");
		stringTable.put("loading", "载入");
		stringTable.put("base_tryconnect", "无法连接到服务器。你想再试一次?");
		stringTable.put("base_status_busy",
				"is busy. You can send free messages.");
		stringTable.put("done", "完成");
		stringTable.put("state_idle", "Idle");
		stringTable.put("base_menu_games", "游戏");
		stringTable.put("web_hp_papaya", "Papaya Photos");
		stringTable.put("create", "创建");
		stringTable.put("web_hp_title", "更改网页图片");
		stringTable.put("homepage", "查看主页");
		stringTable.put("name_empty_tip", "用户名不能为空.");
		stringTable.put("edit_friends", "编辑联系人");
		stringTable.put("alert_button_ok", "确定");
		stringTable
				.put("base_changephone",
						"This phone number is already papaya member,you cannot change to this number");
		stringTable.put("aim", "AIM");
		stringTable.put("base_status_offline", " is not online.");
		stringTable.put("month", "month");
		stringTable.put("privateon", "On");
		stringTable.put("base_no", "否");
		stringTable.put("web_selector_title", "请选择");
		stringTable.put("web_camera_menu_save", "保存并关闭");
		stringTable.put("base_kickout", " is kicked out.");
		stringTable.put("gameleft", " left");
		stringTable.put("showall", "Show all");
		stringTable.put("dayago", "day ago");
		stringTable.put("chatroom", "Chatroom");
		stringTable.put("selectcountry", "Select Country");
		stringTable.put("hourago", "h ago");
		stringTable.put("base_yes", "Yes");
		stringTable.put("gtalk", "Google talk");
		stringTable.put("moment", "a moment ago");
		stringTable.put("web_up_photo_pictures", "Photo from Pictures");
		stringTable.put("kick_confirm", "Are you sure to KICK");
		stringTable.put("block", "Block");
		stringTable.put("base_exit_confirm", "Are you sure to exit Papaya?");
		stringTable.put("web_camera_menu_restart", "Capture another");
		stringTable.put("base_entry_clear", "Clear Cache");
		stringTable.put("messages", "Tap here to chat");
		stringTable.put("downfinish", "Download finished");
		stringTable.put("base_notify_mailtip", "You have new Papaya mails");
		stringTable.put("base_fpapaya",
				"You can go to \"Get free papayas\" to learn how to earn free credits.");
		stringTable.put("fail_to_upload_photo",
				"Failed to upload your photo");
		stringTable.put("web_up_photo_camera", "Photo from Camera");
		stringTable.put("leave", "Leave");
		stringTable.put("window_title", "IM/VOIP");
		stringTable.put("delete", "Delete");
		stringTable.put("avatarbar_empty", "Empty");
		stringTable.put("base_title_notlogin", "Logging in...");
		stringTable.put("me", "Me");
		stringTable.put("createtable", "Name for the new game table");
		stringTable.put("note", "Note");
		stringTable.put("base_notlogin",
				"Old phone/password can not login");
		stringTable.put("yahoo", "Yahoo Messenger");
		stringTable.put("member", "Member");
		stringTable.put("loginim", "Go");
		stringTable.put("group_delete_member", "Delete Members");
		stringTable.put("base_menu_invite", "Invite");
		stringTable.put("addim", "Add IM");
		stringTable.put("Papayafriends", "Papaya friends");
		stringTable.put("hour", "hour");
		stringTable.put("base_cancel", "Cancel");
		stringTable
				.put("base_actsend", "Activation code has been sent to ");
		stringTable.put("web_default_title", "Untitled");
		stringTable.put("addimuser", "Name:");
		stringTable.put("momentago", "a moment ago");
		stringTable.put("base_menu_imchat", "Friend/IM");
		stringTable.put("privatechat", "Private chat");
		stringTable.put("base_failreason",
				"Login failed due to incorrect Papaya ID/password");
		stringTable.put("base_actmore",
				"You cannot send more activation code");
		stringTable.put("retry", "Retry");
		stringTable.put("ago", "ago");
		stringTable.put("web_loading", "载入...");
		stringTable.put("warning", "警告");
		stringTable.put("noPapayafriends", "Non-Papaya friends");
		stringTable.put("kick", "Kick");
		stringTable.put("users", "用户");
		stringTable.put("base_reconnect", "重新连接...");
		stringTable.put("unblock", "Unblock");
		stringTable.put("base_actmatch", "激活代码不匹配");
		stringTable.put("logoff_confirm", "你确定要注销?");
		stringTable.put("addimpass", "密码:");
		stringTable.put("base_folder_name", "PNews");
		stringTable.put("disband", "Disband");
		stringTable.put("friendim", "Friend / IM");
		stringTable.put("close", "关闭");
		stringTable.put("click_to_view", "点击查看 ");
		stringTable.put("base_notify_pmail", "Papaya mail");
		stringTable.put("base_enter", " %s entered");
		stringTable.put("base_newcontact", "New contact");
		stringTable.put("chat_addphonebook", "Add from phonebook");
		stringTable.put("chattingnow", "Chatting now");
		stringTable.put("msn", "MSN");
		stringTable.put("base_entry_wait", "请等待...");
		stringTable.put("base_failreason1",
				"The Papaya ID is not activated.");
		stringTable.put("web_hp_camera", "Photo from Camera");
		stringTable.put("base_failreason2",
				"The Papaya ID doesn't exist");
		stringTable.put("chatgroup", "Chatgroup");
		stringTable.put("base_camera_posthome", "Post as home picture");
		stringTable.put("web_login_top_title", "Login");
		stringTable.put("web_hp_pictures", "Photo from Pictures");
		stringTable.put("base_exit", "exited");
		stringTable.put("base_menu_more", "More");
		stringTable.put("minago", "min ago");
		stringTable.put("web_login_sub_title", "Login");
		stringTable.put("web_updating", "Updating...");
		stringTable.put("group_disband_confirm",
				"Are you sure to DISBAND this chatgroup");
		stringTable.put("disbandgroup", "Disband");
		stringTable.put("day", "day");
		stringTable.put("privateoff", "Off");
		stringTable.put("web_up_photo_title", "Upload Photo");
		stringTable.put("fromcamera", "从相机传送照片");
		stringTable.put("countrycode", "Internationl country code");
		stringTable.put("reject", "Reject");
		stringTable.put("friend_login", "Logging in");
		stringTable.put("allow", "Allow");
		stringTable.put("invitesplay", "%s invites you to play %s");
		stringTable.put("base_login", "Logging in...");
		stringTable.put("editgroup", "Edit group profile");
		stringTable.put("currently", "currently");
		stringTable.put("icq", "ICQ");
		stringTable.put("state_online", "Online");
		stringTable.put("base_camera_post", "Post");
		stringTable.put("privateoff_info",
				"You have closed all the private chat");
		stringTable.put("minute", "minute");
		stringTable.put("onlineonly", "Online only");
		stringTable.put("signin", "登录");
		stringTable.put("base_connect", "连接...");
		stringTable.put("base_status_online",
				" is online. You can send free messages.");
		stringTable.put("base_changefail", "Change phonenumber failed");
		stringTable.put("base_menu_circle", "Circle");
		stringTable.put("unknow", "[Unknown]");
		stringTable
				.put("group_block_tip",
						"You will no longer receive any new messages from %s and will appear offline to other members after you block it.");
		stringTable.put("sentphoto", "Sent a photo. ");
		stringTable.put("friend_chatroom", "Chat rooms");
		stringTable.put("privateon_info",
				"You have opened all the private chat");
		stringTable.put("error", "Error");
		stringTable.put("groupmember", "Users");
		stringTable.put("base_ok", "确定");
		stringTable.put("gameinvite", "Game invitation");
		stringTable.put("manage_group", "Manage Chatgroup");
		stringTable.put("manage_member", "Manage Members");
		stringTable.put("fail_load_page", "Failed to finish your request!");
		stringTable.put("base_reward",
				"500 papayas were added to your account. You can use it to purchase clothes for your avatar or play the games.");
		stringTable.put("base_numexist", "New phonenumber exists");
		stringTable.put("group_invite_friends", "Invite Friends");
		stringTable.put("call_friends", "Call Mobile");
		stringTable.put("base_loginfail", "Login Failed");
		stringTable.put("monthago", "mon ago");
		stringTable.put("base_menu_home", "Home");
		stringTable.put("administrator", "Administrator");
		stringTable.put("base_meout", "You have been kicked out.");
		// The key here is the same text as its value, so a lookup gives back the same string
		// whether it hits the table or falls back to the key.
		stringTable.put("发送您的照片...", "发送您的照片...");
	}

	/**
	 * Returns the decoded image for a name, checking the cache first, or null when the asset is
	 * missing or cannot be decoded. Nine-patch names read name.9.png and hand back their padding
	 * through the caller's rect; all other names read name.png and ignore the padding argument
	 * entirely.
	 */
	public static Bitmap bitmap(String name, Rect padding) {
		Bitmap result;
		if (ninePatchNames.contains(name)) {
			// The cache lookup takes the caller's padding rect along with the name, since a
			// nine-patch entry was stored with its padding.
			result = bitmapCache.get(name, padding);
			if (result == null) {
				Rect rect = padding;
				// With no rect from the caller, a scratch rect still collects the decoded padding
				// so it can be cached; the caller sees none of it. The -1 values are what
				// BitmapFactory reports when an image carries no padding.
				if (padding == null)
					rect = new Rect(-1, -1, -1, -1);
				// The leading slash resolves the path from the classpath root. Try-with-resources
				// closes the stream when it is non-null and skips the close when it is null.
				try (InputStream stream = ResourceHelper.class
						.getResourceAsStream("/assets/drawables/"
								+ name + ".9.png")) {
					// Decoding fills rect with the padding read from the nine-patch data.
					result = BitmapFactory.decodeStream(stream, rect, null);
				} catch (IOException e) {
					// Only closing the stream throws here; the decoded bitmap stands.
				}
				// Every edge goes through DensityUtil.rp before caching, including -1 entries and
				// even when decoding failed, so a caller's own rect comes back holding converted
				// values, not the raw ones from the file.
				rect.left = DensityUtil.rp(rect.left);
				rect.top = DensityUtil.rp(rect.top);
				rect.right = DensityUtil.rp(rect.right);
				rect.bottom = DensityUtil.rp(rect.bottom);
				// Only successful decodes are cached, so a missing image is looked up and read
				// again on every call.
				if (result != null)
					bitmapCache.put(name, result, rect);
			}
			// A failure is reported on every call, since nothing is cached for it.
			if (result == null)
				Log2.logger.e("Failed to get 9-patch image: %s", name);
		} else {
			// Plain images are cached by name alone, with no padding stored.
			result = bitmapCache.get(name);
			if (result == null) {
				try (InputStream stream = ResourceHelper.class
						.getResourceAsStream("/assets/drawables/"
								+ name + ".png")) {
					result = BitmapFactory.decodeStream(stream);
				} catch (IOException e) {
					// Only closing the stream throws here; the decoded bitmap stands.
				}
				// As above, a failed decode leaves the cache untouched so a later call retries.
				if (result != null)
					bitmapCache.put(name, result);
			}
			if (result == null)
				Log2.logger.e(new Exception(), "Failed to get image: "+name);
		}
		return result;
	}

	/**
	 * The context is ignored; this overload only lets callers that hold one reach the same lookup.
	 */
	public static Drawable drawable(Context context, String name) {
		return drawable(name);
	}

	/**
	 * Defaults to an unscaled drawable, which matters only for plain image names.
	 */
	public static Drawable drawable(String name) {
		return drawable(name, false);
	}

	/**
	 * Chooses one of three paths by name: built in code for customDrawableNames, a
	 * NinePatchDrawable for ninePatchNames, and otherwise a bitmap wrapper, which is a
	 * ScaledBitmapDrawable when scaled is true. Any exception thrown while building, for example
	 * from parseColor or a drawable constructor, is caught and the result stays null; the method
	 * returns null rather than throwing.
	 */
	public static Drawable drawable(String name, boolean scaled) {
		Drawable result = null;
		try {
			if (customDrawableNames.contains(name)) {
				// Gradients here take three colors laid from top to bottom, light to dark in each
				// case.
				if ("friendtop".equals(name))
					result = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
									Color.parseColor("#d7dbe4"),
									Color.parseColor("#c5c8cf"),
									Color.parseColor("#b4b6bb") });
				else if ("line".equals(name))
					result = new ColorDrawable(Color
							.parseColor("#BDBABD"));
				else if ("title".equals(name))
					result = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
									Color.parseColor("#f5c31e"),
									Color.parseColor("#dd9917"),
									Color.parseColor("#c26b0f") });
				else if ("grouptop".equals(name))
					result = new ColorDrawable(Color
							.parseColor("#E8E7E4"));
				else if ("circle".equals(name)) {
					// An oval filled red with no size of its own, so it draws at whatever bounds
					// it is given.
					GradientDrawable circle = new GradientDrawable();
					circle.setShape(GradientDrawable.OVAL);
					circle.setColor(Color.RED);
					result = circle;
				} else if ("bubble_self".equals(name))
					result = new BubbleDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
									Color.parseColor("#befae7"),
									Color.parseColor("#a7ffce"),
									Color.parseColor("#7af2b0") });
				else if ("bubble_friend".equals(name))
					result = new BubbleDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
									Color.parseColor("#f9fdc0"),
									Color.parseColor("#efffa7"),
									Color.parseColor("#e3f27a") });
				else
					Log2.logger.e("unknown customized drawable: %s", name);
			} else if (ninePatchNames.contains(name)) {
				// A fresh rect per call receives the padding from bitmap(), so each
				// NinePatchDrawable gets its own rect rather than sharing one mutable object.
				Rect padding = new Rect(-1, -1, -1, -1);
				Bitmap bitmap = bitmap(name, padding);
				// The nine-patch chunk comes from the decoded bitmap itself; the name is passed
				// through as the drawable's source name.
				if (bitmap != null)
					result = new NinePatchDrawable(bitmap,
							bitmap.getNinePatchChunk(), padding,
							name);
			} else {
				// A null padding rect, because plain images do not need one.
				Bitmap bitmap = bitmap(name, null);
				if (bitmap != null)
					if (scaled)
						result = new ScaledBitmapDrawable(bitmap);
					else
						result = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			Log2.logger.e("Failed to create drawable: %s. %s", name, e);
		}
		// Reached on any failure path: unknown custom name, failed decode or a caught exception.
		if (result == null)
			Log2.logger.e(new Exception(), "no drawable for " + name);
		return result;
	}

	/**
	 * Looks a name up without creating it: an unregistered name is reported and yields 0, so the
	 * layout that registers it has to be built first. For example, id("chatinput") gives 0 until
	 * layout("imchat") has run once.
	 */
	public static int id(String name) {
		return myId(name, false);
	}

	/**
	 * Builds a new view tree for each call, matched on the exact name, and returns null for any
	 * name it does not know. Child ids come from myId, so they stay the same across calls and can
	 * be looked up with id() by the code that fills the views. The inner else chains nest, but
	 * only one branch runs per name.
	 */
	public static View layout(Context context, String name) {
		View root = null;
		// The list gets no background of its own. A transparent cache color hint keeps
		// scrolling from painting a solid color over what is behind it.
		if ("list_dialog".equals(name)) {
			// A bare list with no container around it; the list itself is the root.
			ListView listView = new ListView(context);
			root = listView;
			listView.setId(myId("list_dialog_listview"));
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDivider(context.getResources().getDrawable(
					android.R.drawable.divider_horizontal_bright));
			listView.setVerticalScrollBarEnabled(true);
		} else {
			ViewGroup group;
			// A horizontal row (the LinearLayout default orientation) of a header image, a text
			// and an accessory button; both the image and the button start hidden.
			if ("list_item_3_part".equals(name)) {
				root = new LinearLayout(context);
				group = (LinearLayout) root;
				// Sizes in these layouts pass through DensityUtil.rp twice, once without and once
				// with the context, so a number changed here goes through both calls.
				root.setMinimumHeight(DensityUtil.rp(root.getContext(), DensityUtil.rp(24)));
				root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ImageView headerView = new ImageView(context);
				headerView.setId(myId("list_item_3_header"));
				headerView.setLayoutParams(new LinearLayout.LayoutParams(
						DensityUtil.rp(headerView.getContext(),
								DensityUtil.rp(48)), DensityUtil.rp(
								headerView.getContext(), DensityUtil
										.rp(48))));
				// The header takes no space until a caller makes it visible.
				headerView.setVisibility(View.GONE);
				group.addView(headerView);
				TextView contentView = new TextView(context);
				contentView.setId(myId("list_item_3_content"));
				contentView.setTextAppearance(context,
						android.R.style.TextAppearance_Medium);
				contentView.setGravity(Gravity.CENTER_VERTICAL);
				// Only this variant sets marquee ellipsizing; the inverse row below leaves the
				// default.
				contentView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				contentView
						.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				group.addView(contentView);
				ImageButton accessoryButton = new ImageButton(context);
				accessoryButton.setId(myId("list_item_3_accessory"));
				LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The button fills the row height and sits at the right end.
				accessoryParams.gravity = Gravity.RIGHT;
				accessoryButton.setLayoutParams(accessoryParams);
				accessoryButton.setVisibility(View.GONE);
				group.addView(accessoryButton);
			} else {
				// Registers the same three child ids as list_item_3_part, so code that fills
				// either row finds the same views. It differs in using the inverse text
				// appearance, in having no marquee and in setting no layout params on the root.
				if ("list_item_3_part_inverse".equals(name)) {
					root = new LinearLayout(context);
					group = (LinearLayout) root;
					root.setMinimumHeight(DensityUtil.rp(root.getContext(), DensityUtil.rp(24)));
					ImageView headerView = new ImageView(context);
					headerView.setId(myId("list_item_3_header"));
					headerView.setLayoutParams(new LinearLayout.LayoutParams(
							DensityUtil.rp(headerView.getContext(),
									DensityUtil.rp(48)), DensityUtil.rp(
									headerView.getContext(), DensityUtil
											.rp(48))));
					headerView.setVisibility(View.GONE);
					group.addView(headerView);
					TextView contentView = new TextView(context);
					contentView.setId(myId("list_item_3_content"));
					contentView.setTextAppearance(context,
							android.R.style.TextAppearance_Medium_Inverse);
					contentView.setGravity(Gravity.CENTER_VERTICAL);
					contentView.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					group.addView(contentView);
					ImageButton accessoryButton = new ImageButton(context);
					accessoryButton.setId(myId("list_item_3_accessory"));
					LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					accessoryParams.gravity = Gravity.RIGHT;
					accessoryButton.setLayoutParams(accessoryParams);
					accessoryButton.setVisibility(View.GONE);
					group.addView(accessoryButton);
				} else if ("multilayout".equals(name)) {
					// A frame holding one multi-line text field, with a minimum width of 200
					// before conversion.
					root = new FrameLayout(context);
					group = (FrameLayout) root;
					root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					root.setMinimumWidth(DensityUtil
							.rp(context, DensityUtil.rp(200)));
					EditText multiText = new EditText(context);
					multiText.setId(myId("multitext"));
					multiText.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.FILL));
					// Setting both lines and max lines to 8 fixes the field at eight lines, so it
					// neither grows nor shrinks with its text.
					multiText.setLines(8);
					multiText.setMaxLines(8);
					multiText
							.setTextAppearance(
									context,
									android.R.style.TextAppearance_Medium);
					// Text starts in the top-left corner rather than centered.
					multiText.setGravity(Gravity.TOP | Gravity.LEFT);
					group.addView(multiText);
				} else {
					LinearLayout layout;
					// A vertical stack of a title text over a one-pixel splitter; the title starts
					// hidden and the splitter stays visible.
					if ("title".equals(name)) {
						root = new LinearLayout(context);
						group = (LinearLayout) root;
						root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						((LinearLayout) root).setOrientation(LinearLayout.VERTICAL);
						root.setId(myId("title"));
						TextView titleText = new TextView(context);
						titleText
								.setLayoutParams(new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.rp(
												titleText.getContext(),
												DensityUtil.rp(24))));
						titleText.setTextSize(13.0F);
						// Uses the in-code title gradient from drawable(), not an image file.
						titleText.setBackgroundDrawable(drawable("title"));
						titleText.setTextColor(Color.WHITE);
						titleText.setGravity(Gravity.CENTER);
						titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
						titleText.setId(myId("title_text"));
						group.addView(titleText);
						titleText.setVisibility(View.GONE);
						View splitter = new View(context);
						// The splitter height is a raw 1 and is not passed through DensityUtil.rp,
						// so it stays one pixel.
						splitter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,	1));
						splitter.setBackgroundDrawable(drawable(context,
								"line"));
						splitter.setId(myId("splitter"));
						group.addView(splitter);
					} else if ("webbase".equals(name)) {
						// An empty container whose only setup is its id; children are added by
						// whoever uses it. webdialog below differs only in wrapping its height.
						root = new RelativeLayout(context);
						group = (RelativeLayout) root;
						root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						root.setId(myId("webbase"));
					} else if ("webdialog".equals(name)) {
						root = new RelativeLayout(context);
						group = (RelativeLayout) root;
						root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
						root.setId(myId("webdialog"));
					} else if ("countrycode".equals(name)) {
						// A search bar above a country list; the bar holds a text field, a search
						// button and a cancel button.
						root = new LinearLayout(context);
						group = (LinearLayout) root;
						((LinearLayout) root).setOrientation(LinearLayout.VERTICAL);
						root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						LinearLayout searchBar = new LinearLayout(
								context);
						searchBar.setOrientation(LinearLayout.HORIZONTAL);
						searchBar
								.setLayoutParams(new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.rp(
												searchBar.getContext(),
												DensityUtil.rp(51))));
						searchBar.setBackgroundDrawable(drawable(
								context, "friendtop"));
						group.addView(searchBar);
						EditText searchName = new EditText(context);
						searchName.setId(myId("searchname"));
						// The field starts from a converted width of 120, and weight 1 lets it
						// take any width the two buttons leave over.
						LinearLayout.LayoutParams searchNameParams = new LinearLayout.LayoutParams(DensityUtil.rp(
										searchName.getContext(),	DensityUtil.rp(120)),
										 DensityUtil.rp(searchName.getContext(),
												 DensityUtil.rp(40)));
						searchNameParams.weight = 1.0F;
						searchNameParams.gravity = Gravity.CENTER_VERTICAL;
						searchName.setLayoutParams(searchNameParams);
						// This height is a raw 40 and is not converted, unlike the height in its
						// layout params.
						searchName.setHeight(40);
						searchName.setTextSize(16.0F);
						searchBar.addView(searchName);
						ImageButton searchButton = new ImageButton(
								context, null,
								android.R.attr.buttonStyleSmall);
						searchButton.setId(myId("searchbtn"));
						// searchbtn appears in neither name list, so it loads as a plain name.png
						// image.
						searchButton.setImageDrawable(drawable("searchbtn"));
						LinearLayout.LayoutParams searchButtonParams = new LinearLayout.LayoutParams(
								DensityUtil.rp(36), DensityUtil.rp(36));
						searchButtonParams.gravity = Gravity.CENTER_VERTICAL;
						searchButton.setLayoutParams(searchButtonParams);
						searchBar.addView(searchButton);
						Button cancelButton = new Button(context, null,
								android.R.attr.buttonStyleSmall);
						cancelButton.setId(myId("cancelbtn"));
						LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
								DensityUtil.rp(60), ViewGroup.LayoutParams.WRAP_CONTENT);
						cancelButtonParams.gravity = Gravity.CENTER_VERTICAL;
						cancelButton.setLayoutParams(cancelButtonParams);
						cancelButton.setText("Cancel");
						searchBar.addView(cancelButton);
						ListView countryList = new ListView(context);
						countryList.setId(myId("countries"));
						countryList
								.setLayoutParams(new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						countryList.setDivider(drawable(context, "line"));
						group.addView(countryList);
					} else if ("friend".equals(name)) {
						// A vertical container holding one expandable list that fills it.
						layout = new LinearLayout(context);
						root = layout;
						layout.setOrientation(LinearLayout.VERTICAL);
						layout
								.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						// A white background with a matching cache color hint keeps
						// list items from flashing a different color while scrolling.
						ExpandableListView friendList = new ExpandableListView(
								context);
						friendList.setId(myId("friendlist"));
						friendList.setDivider(drawable("line"));
						friendList.setBackgroundColor(Color.WHITE);
						friendList.setCacheColorHint(Color.WHITE);
						layout.addView(friendList,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					} else if ("imchat".equals(name)) {
						// A vertical stack of a chat top bar, a message list and an input bar
						// along the bottom.
						layout = new LinearLayout(context);
						root = layout;
						layout.setOrientation(LinearLayout.VERTICAL);
						layout
								.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						ChatTopBar chatTopBar = new ChatTopBar(context);
						chatTopBar.setId(myId("chat_top"));
						layout.addView(chatTopBar,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil
										.rp(51)));
						ListView messageList = new ListView(context);
						messageList.setId(myId("messagelist"));
						// With stackFromBottom, new messages appear at the bottom and the list follows
						// them when already scrolled to the end.
						messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						messageList.setStackFromBottom(true);
						messageList
								.setDividerHeight(DensityUtil.rp(3));
						// A transparent divider with a three-unit height leaves a clear gap
						// between messages instead of a drawn line.
						messageList.setDivider(context.getResources()
								.getDrawable(android.R.color.transparent));
						messageList.setBackgroundColor(Color.WHITE);
						messageList.setCacheColorHint(Color.WHITE);
						// Weight 1 lets the list take the height left between the top bar and the
						// fixed-height input bar, keeping the input bar on screen.
						layout.addView(messageList,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
						LinearLayout inputBar = new LinearLayout(
								context);
						ChatInputView chatInput = new ChatInputView(
								context);
						chatInput.setId(myId("chatinput"));
						// The hint comes from stringTable through string(), so a missing key would
						// show the raw key tapchat.
						chatInput.setHint(string("tapchat"));
						chatInput.setTextColor(Color.BLACK);
						chatInput.setSingleLine(true);
						inputBar.addView(chatInput,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
						ImageButton emoticonButton = new ImageButton(
								context);
						emoticonButton.setId(myId("emoticon_btn"));
						// Passes scaled as true, so the plain image e0 is wrapped in a
						// ScaledBitmapDrawable.
						emoticonButton.setImageDrawable(drawable("e0", true));
						LinearLayout.LayoutParams emoticonButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						emoticonButtonParams.gravity = Gravity.CENTER;
						inputBar.addView(emoticonButton,
								emoticonButtonParams);
						layout
								.addView(
										inputBar,
										new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
												DensityUtil.rp(40)));
					} else if ("emoticon_panel".equals(name)) {
						// The grid is itself the root; only its id and layout params are set here.
						root = new EmoticonGridView(context);
						group = (EmoticonGridView) root;
						root.setId(myId("emoticon_grid"));
						root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
					} else if ("newsfeed_dialog".equals(name)) {
						// A horizontal row of an app icon and a text that takes the remaining
						// width through weight 1.
						layout = new LinearLayout(context);
						root = layout;
						layout.setPadding(DensityUtil.rp(10),
								DensityUtil.rp(15), DensityUtil.rp(15),
								DensityUtil.rp(10));
						layout.setOrientation(LinearLayout.HORIZONTAL);
						AppIconView appIcon = new AppIconView(
								context);
						// Passing create as true explicitly does the same as the one-argument myId
						// used elsewhere.
						appIcon.setId(myId("app_icon", true));
						layout.addView(appIcon,
								new LinearLayout.LayoutParams(DensityUtil
										.rp(45), DensityUtil.rp(45)));
						TextView newsfeedContent = new TextView(context);
						newsfeedContent.setId(myId("newsfeed_content", true));
						newsfeedContent.setTextSize(20.0F);
						newsfeedContent.setTextColor(Color.BLACK);
						LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						contentParams.leftMargin = DensityUtil.rp(10);
						contentParams.weight = 1.0F;
						layout.addView(newsfeedContent,
								contentParams);
					} else if ("custom_dialog".equals(name)) {
						// A vertical dialog body: a title row, a scrolling message, a frame for
						// caller content and a row of three buttons.
						layout = new LinearLayout(context);
						root = layout;
						layout.setOrientation(LinearLayout.VERTICAL);
						ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// Unlike most sizes here, 290 passes through the context form of
						// DensityUtil.rp once, not through both forms.
						layout.setMinimumWidth(DensityUtil.rp(
								context, 290));
						layout.setLayoutParams(dialogParams);
						LinearLayout titleContent = new LinearLayout(
								context);
						titleContent.setId(myId("dialog_title_content",
								true));
						titleContent.setOrientation(LinearLayout.HORIZONTAL);
						titleContent.setMinimumHeight(DensityUtil.rp(32));
						// dialog_title_bg is in ninePatchNames, so the background stretches
						// through its nine-patch data.
						titleContent.setBackgroundDrawable(drawable("dialog_title_bg"));
						ImageView dialogIcon = new ImageView(context);
						dialogIcon.setId(myId("dialog_icon", true));
						// alert_icon_check is in neither list and loads as a plain image.
						dialogIcon.setImageDrawable(drawable("alert_icon_check"));
						LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
								DensityUtil.rp(30), DensityUtil.rp(30));
						iconParams.gravity = Gravity.CENTER_VERTICAL;
						titleContent.addView(dialogIcon,
								iconParams);
						TextView dialogTitle = new TextView(context);
						dialogTitle.setId(myId("dialog_title", true));
						dialogTitle.setMinHeight(DensityUtil.rp(32));
						dialogTitle.setTextColor(Color.BLACK);
						dialogTitle.setTypeface(Typeface.DEFAULT_BOLD);
						dialogTitle.setTextSize(18.0F);
						LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						titleParams.leftMargin = DensityUtil.rp(5);
						titleContent.addView(dialogTitle,
								titleParams);
						layout.addView(titleContent,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						LinearLayout dialogContent = new LinearLayout(
								context);
						dialogContent.setId(myId("dialog_content", true));
						ScrollView dialogScroll = new ScrollView(context);
						dialogScroll.setId(myId("dialog_scroll", true));
						dialogScroll.setPadding(DensityUtil.rp(14),
								DensityUtil.rp(2), DensityUtil.rp(10),
								DensityUtil.rp(12));
						dialogContent.addView(dialogScroll,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						TextView dialogMessage = new TextView(context);
						dialogMessage.setId(myId("dialog_message", true));
						dialogMessage.setMinimumHeight(DensityUtil.rp(60));
						dialogMessage.setTextSize(20.0F);
						dialogMessage.setTextColor(Color.BLACK);
						dialogMessage.setGravity(Gravity.CENTER_VERTICAL);
						dialogScroll.addView(dialogMessage,
								new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
						// The message area and the custom frame both carry weight 1, so any extra
						// height is split evenly between them.
						LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						contentParams.weight = 1.0F;
						layout.addView(dialogContent,
								contentParams);
						FrameLayout customContent = new FrameLayout(
								context);
						customContent.setId(myId("dialog_custom_content",
								true));
						LinearLayout.LayoutParams customContentParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						customContentParams.weight = 1.0F;
						customContentParams.leftMargin = DensityUtil.rp(10);
						customContentParams.topMargin = DensityUtil.rp(10);
						customContentParams.rightMargin = DensityUtil.rp(10);
						customContentParams.bottomMargin = DensityUtil.rp(10);
						layout.addView(customContent,
								customContentParams);
						LinearLayout buttonContent = new LinearLayout(
								context);
						buttonContent
								.setId(myId("dialog_button_content", true));
						buttonContent.setOrientation(LinearLayout.HORIZONTAL);
						// Each button gets weight 1 so the three share the row's width evenly;
						// only the first two get a right margin, which leaves a gap between
						// neighbours and none at the end.
						Button positiveButton = CustomDialog.newButton(
								context, "dialog_button_positive");
						LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						positiveParams.weight = 1.0F;
						positiveParams.rightMargin = DensityUtil.rp(10);
						buttonContent.addView(positiveButton,
								positiveParams);
						Button neutralButton = CustomDialog.newButton(
								context, "dialog_button_neutral");
						LinearLayout.LayoutParams neutralParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						neutralParams.weight = 1.0F;
						neutralParams.rightMargin = DensityUtil.rp(10);
						buttonContent.addView(neutralButton,
								neutralParams);
						Button negativeButton = CustomDialog.newButton(
								context, "dialog_button_negative");
						LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						negativeParams.weight = 1.0F;
						buttonContent.addView(negativeButton,
								negativeParams);
						LinearLayout.LayoutParams buttonContentParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						buttonContentParams.leftMargin = DensityUtil.rp(10);
						buttonContentParams.rightMargin = DensityUtil.rp(10);
						buttonContentParams.bottomMargin = DensityUtil.rp(5);
						buttonContentParams.topMargin = DensityUtil.rp(3);
						layout.addView(buttonContent,
								buttonContentParams);
					}
				}
			}
		}
		// Only reached by a name that matched no branch above.
		if (root == null)
			Log2.logger.e("no layout for %s", name);
		return root;
	}

	/**
	 * Nothing is inflated; the inflater only supplies the context for the code-built layout.
	 */
	public static View layout(LayoutInflater inflater,
			String name) {
		return layout(inflater.getContext(), name);
	}

	/**
	 * The layouts call this form, so building a layout always registers any ids it uses.
	 */
	private static int myId(String name) {
		return myId(name, true);
	}

	// Returns the view id registered for the name; when create is set, an
	// unknown name gets the next free id.
	public static int myId(String name, boolean create) {
		Integer id = idMap.get(name);
		if (id == null)
			if (create) {
				// Post-increment: the name takes the current counter and the counter moves on, so
				// with nextId at 32 the name gets 32 and nextId becomes 33.
				id = Integer.valueOf(nextId++);
				idMap.put(name, id);
			} else {
				Log2.logger.e("no id for %s", name);
			}
		// The id is 0 only when the name was unknown and create was false.
		return id == null ? 0 : id.intValue();
	}

	/**
	 * Never falls back to null for a missing key: an unknown name is reported and returned as is,
	 * so "foo" comes back as "foo". A null name also returns null, since the table holds no null
	 * key.
	 */
	public static String string(String name) {
		String value = stringTable.get(name);
		if (value == null)
			Log2.logger.e("failed to find string for %s", name);
		return value == null ? name : value;
	}
}
