/*
 * Robolectric tests drive the forum screens through taps, typing and activity results, then check
 * both the texts the rows show and what the test server stored under the forum tenant key. The
 * static helpers do the common steps. openForum opens a home-page cell, logs in only when no
 * session exists, and waits for rows. row scrolls a position into view and returns its child view.
 * find walks a view tree for an image drawn from a given resource. The instance helper message
 * reads one stored message back from the server. Tests that start another screen call pause()
 * before the click, then build the started activity with next().
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.forum.ForumMDModule;
import com.dalrator.sdk.forum.ForumRatingModule;
import com.dalrator.sdk.forum.PersonalForumModule;
import com.dalrator.sdk.forum.PersonalSpaceModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ForumTest extends AppTestBase {

	/**
	 * Tenant key for the forum store on the test server; stored messages, pictures, likes, follows
	 * and ratings are all read back under it.
	 */
	static final String QIPEI = "QIPEI_SECRET_KEY";

	/** Opens a forum cell of the home page, logging in on the form it shows first. */
	static UIViewAcitivity openForum(SpotliveTabBarRootActivity home, String cell) throws Exception {
		UIViewAcitivity forum = HomeScreensTest.tapCell(home, cell);
		// Login happens only without a session, so a second openForum in the same test reuses the
		// first login and goes straight to the list.
		if (!DalratorLoginAdapter.hasLogin())
			LoginTest.login(forum.getModuleLayout(), "13600000001", "qipei123");
		// The screen is returned only after the list holds at least one row, so callers may read
		// row 0 at once.
		final ListView list = BoothsTest.listView(forum.getModuleLayout());
		waitFor(() -> list.getCount() > 0);
		return forum;
	}

	/**
	 * The list view of a screen's module layout, located by BoothsTest's lookup.
	 */
	static ListView list(UIViewAcitivity screen) {
		return BoothsTest.listView(screen.getModuleLayout());
	}

	/** The row of a list at a position, scrolled into view. */
	static View row(final ListView list, final int position) throws Exception {
		// setSelection only requests the scroll, and the child exists after the next layout, hence
		// the wait. ListView children are indexed from the first visible position: position 11
		// with position 8 first on screen is child 3.
		list.setSelection(position);
		waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Depth-first search that checks the view itself before its children. It returns the first
	 * ImageView whose drawable Robolectric records as created from the resource id, or null when
	 * there is none. A null view also yields null, because it is neither an ImageView nor a
	 * ViewGroup.
	 */
	static View find(View view, int drawable) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), drawable);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Scans every stored message of the forum for the id. It returns null once the message is
	 * deleted, which the delete step waits for.
	 */
	JSONObject message(long id) {
		for (JSONObject m : server.forum().messages(QIPEI))
			if (m.getLongValue("id") == id)
				return m;
		return null;
	}

	/** A picture as the gallery gives it. */
	static Intent picked() throws Exception {
		// Copies a bundled PNG into a new temp file and returns an Intent whose data is that
		// file's URI, the shape of a gallery pick result. Tests later compare the bytes uploaded
		// to the server with this file.
		File file = File.createTempFile("picked", ".png");
		Files.write(file.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/share_sms.png")));
		return new Intent().setData(Uri.fromFile(file));
	}

	@Test
	public void eachListKindShowsTheForumNewestFirstWithPicturesAndCounts() throws Exception {
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		// Each cell opens a different list layout over the same forum, so the same messages show
		// with different row texts.
		UIViewAcitivity md = openForum(home, "车友论坛");
		assertTrue(md.getModuleLayout() instanceof ForumMDModule);
		// The first page holds 10 messages, newest first.
		assertEquals(10, list(md).getCount());
		assertTrue(texts(row(list(md), 0)).containsAll(List.of("汽配张三", "行车记录仪怎么选", "新手上路，求推荐行车记录仪。")));
		View withPicture = row(list(md), 2);
		assertTrue(texts(withPicture).contains("轮胎鼓包还能开吗？"));
		// Row 2 carries one picture, so its picture grid is visible with a single adapter item.
		GridView pictures = (GridView) withPicture.findViewById(A.Y("R.id.dazibao_listview_item_gridview"));
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(1, pictures.getAdapter().getCount());

		UIViewAcitivity sape = openForum(home, "配件问答");
		List<String> first = texts(row(list(sape), 0));
		// Index 1 of the row's texts is left unchecked; the rest are the author, message, the two
		// counts and the share label.
		assertEquals("[汽配张三, 新手上路，求推荐行车记录仪。, 0, 1, 分享]", List.of(first.get(0), first.get(2), first.get(3), first.get(4), first.get(5)).toString());
		assertTrue(texts(row(list(sape), 1)).containsAll(List.of("保养时一定要换刹车油吗？", "2")));

		UIViewAcitivity xing = openForum(home, "维修店评选");
		// Rows of the voting layout show the vote count label, the vote button and the comment
		// count.
		assertTrue(texts(row(list(xing), 0)).containsAll(List.of("顺达钣金", "得票数(1)", "投一票", "评论(0)")));
		assertTrue(texts(row(list(xing), 2)).containsAll(List.of("城东汽修", "得票数(3)")));

		UIViewAcitivity normal = openForum(home, "车友圈");
		assertTrue(texts(row(list(normal), 0)).containsAll(List.of("新手上路，求推荐行车记录仪。", "赞", "1")));

		UIViewAcitivity loveCity = openForum(home, "同城资讯");
		// A pinned row shows only the pin mark and the title.
		assertEquals("[置顶, 行车记录仪怎么选]", texts(row(list(loveCity), 0)).toString());
		assertTrue(texts(row(list(loveCity), 1)).containsAll(List.of("保养时一定要换刹车油吗？", "配件小刘")));
	}

	/** The avatar a row shows has loaded (it no longer shows the fallback picture). */
	static boolean avatarLoaded(View row, String id) {
		// True when no ImageView under the id still shows the fallback drawable. If the id is not
		// found, findViewById gives null, find returns null, and the result is also true.
		return find(row.findViewById(A.Y("R.id." + id)), A.Y("R.drawable.default_fallback")) == null;
	}

	@Test
	public void aVoteOrALikeRedrawsTheCountsWithoutReloadingTheAvatars() throws Exception {
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		final ListView xing = list(openForum(home, "维修店评选"));
		final ListView sape = list(openForum(home, "配件问答"));
		final ListView normal = list(openForum(home, "车友圈"));
		// All three avatars must be loaded before the server stops, so the later checks show that
		// the redraw kept them rather than reloading them.
		waitFor(() -> avatarLoaded(row(xing, 1), "xing_forum_list_user_img") && avatarLoaded(row(sape, 2), "forum_sape_user_img")
				&& avatarLoaded(row(normal, 2), "forum_normal_user_img"));
		// With the server down, each vote and like fails. The wait below ends once the rows are
		// redrawn back in their un-voted, un-liked state.
		server.stop();
		LoginTest.tap(row(xing, 1), "xing_forum_list_item_zan");
		LoginTest.tap(row(sape, 2), "dazibao_dianzan_img");
		LoginTest.tap(row(normal, 2), "dazibao_dianzan_img");
		final int no = A.Y("R.drawable.dianzan_no");
		waitFor(() -> texts(row(xing, 1)).contains("投一票") && find(row(sape, 2), no) != null && find(row(normal, 2), no) != null);
		assertTrue(avatarLoaded(row(xing, 1), "xing_forum_list_user_img"));
		assertTrue(avatarLoaded(row(sape, 2), "forum_sape_user_img"));
		assertTrue(avatarLoaded(row(normal, 2), "forum_normal_user_img"));
	}

	@Test
	public void pullingUpLoadsTheOlderPageAndATopicCellListsItsTopicOnly() throws Exception {
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		UIViewAcitivity md = openForum(home, "车友论坛");
		// The first page has 10 rows; pulling up appends the older page until the list holds 12.
		ItemListsTest.loadMore(md.getModuleLayout(), list(md), 12);
		assertTrue(texts(row(list(md), 11)).contains("刹车片多久换一次？我的车跑了四万公里了。"));

		// A topic cell lists only the messages of its topic, two here.
		UIViewAcitivity topic = openForum(home, "求购专区");
		assertEquals(2, list(topic).getCount());
		assertTrue(texts(row(list(topic), 0)).contains("求购大众朗逸前保险杠。"));
		assertTrue(texts(row(list(topic), 1)).contains("求购二手原厂轮毂一套，17寸。"));
	}

	@Test
	public void aPostWithAPictureIsStoredAndShownFirst() throws Exception {
		UIViewAcitivity forum = openForum(HomeScreensTest.startHome(), "车友论坛");
		pause();
		find(forum.getModuleLayout(), A.Y("R.drawable.add_dazibao")).performClick();
		// The posting screen is started for a result under RESULT_posting_success. Robolectric
		// does not launch it, so the test builds it from the captured intent.
		ShadowActivity.IntentForResult posting = shadowOf(forum).getNextStartedActivityForResult();
		assertEquals(DazibaoModule.RESULT_posting_success, posting.requestCode);
		PostingActivity screen = Robolectric.buildActivity(PostingActivity.class, posting.intent).setup().get();

		LoginTest.type(screen.getWindow().getDecorView(), "posting_text", "周末一起去洗车吧");
		screen.findViewById(A.Y("R.id.posting_add_picture")).performClick();
		Intent picked = picked();
		// Delivers the picked file as the result of the picture request the screen just started;
		// one preview appears.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		assertEquals(1, ((ViewGroup) screen.findViewById(A.Y("R.id.posting_pictures"))).getChildCount());
		LoginTest.tap(screen.getWindow().getDecorView(), "posting_send");
		waitFor(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Index 0 of the server's list is the newest message, the one just sent as the logged-in
		// user.
		JSONObject stored = server.forum().messages(QIPEI).get(0);
		assertEquals("周末一起去洗车吧", stored.getString("message"));
		assertEquals("u-qp1", stored.getString("user"));
		String pictureId = stored.getJSONArray("images").getJSONObject(0).getString("id");
		// The stored picture must match the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(picked.getData().getPath()).toPath()), server.forum().picture(QIPEI, pictureId));

		// Returning OK to the forum screen makes it reload, so the new post becomes row 0 with its
		// one picture.
		shadowOf(forum).receiveResult(posting.intent, Activity.RESULT_OK, null);
		waitFor(() -> texts(row(list(forum), 0)).contains("周末一起去洗车吧"));
		assertEquals(1, ((GridView) row(list(forum), 0).findViewById(A.Y("R.id.dazibao_listview_item_gridview"))).getAdapter().getCount());
	}

	@Test
	public void aPostWithNeitherTextNorPictureIsNotSent() throws Exception {
		UIViewAcitivity forum = openForum(HomeScreensTest.startHome(), "车友论坛");
		pause();
		find(forum.getModuleLayout(), A.Y("R.drawable.add_dazibao")).performClick();
		PostingActivity screen = Robolectric.buildActivity(PostingActivity.class,
				shadowOf(forum).getNextStartedActivityForResult().intent).setup().get();
		// Whitespace alone counts as no text, and there is no picture, so sending is refused with
		// a toast and the screen stays open.
		LoginTest.type(screen.getWindow().getDecorView(), "posting_text", "   ");
		LoginTest.tap(screen.getWindow().getDecorView(), "posting_send");
		assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The pause gives any request time to reach the server; the store still holds 15 messages,
		// so nothing was added.
		Thread.sleep(200);
		assertEquals(15, server.forum().messages(QIPEI).size());
	}

	@Test
	public void aLikeIsStoredTakenBackAndUndoneWhenTheServerFailsAndOnlyOwnPostsCanBeDeleted() throws Exception {
		UIViewAcitivity sape = openForum(HomeScreensTest.startHome(), "配件问答");
		final ListView list = list(sape);
		// A like stores the user's id in the stars array of message 12, the first row. A second
		// tap removes it, and texts index 3, the like count, follows: 1 then 0.
		LoginTest.tap(row(list, 0), "dazibao_dianzan_img");
		waitFor(() -> message(12).getJSONArray("stars").contains("u-qp1"));
		assertEquals("1", texts(row(list, 0)).get(3));
		LoginTest.tap(row(list, 0), "dazibao_dianzan_img");
		waitFor(() -> message(12).getJSONArray("stars").isEmpty());
		assertEquals("0", texts(row(list, 0)).get(3));

		// Row 1 is another user's post, so its delete control is hidden; row 0 is the user's own
		// and can be deleted after the confirm dialog.
		assertEquals(View.GONE, row(list, 1).findViewById(A.Y("R.id.forum_sape_delete_img")).getVisibility());
		LoginTest.tap(row(list, 0), "forum_sape_delete_img");
		LoginTest.dialogMessage();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> message(12) == null);
		assertTrue(texts(row(list, 0)).contains("保养时一定要换刹车油吗？"));
		// After loading the older page back up to 10 rows, the deleted message does not return to
		// the top.
		ItemListsTest.loadMore(sape.getModuleLayout(), list, 10);
		assertTrue(texts(row(list, 0)).contains("保养时一定要换刹车油吗？"));
		final ImageView like = (ImageView) row(list, 0).findViewById(A.Y("R.id.dazibao_dianzan_img"));
		// With the server stopped, the like icon switches to liked at once. It goes back to not
		// liked when the request fails.
		server.stop();
		LoginTest.tap(row(list, 0), "dazibao_dianzan_img");
		assertEquals(A.Y("R.drawable.dianzan_yes"), shadowOf(like.getDrawable()).getCreatedFromResId());
		waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == A.Y("R.drawable.dianzan_no"));
	}

	@Test
	public void personalSpaceShowsAUsersPostsAndFollowingChangesTheFollowers() throws Exception {
		UIViewAcitivity sape = openForum(HomeScreensTest.startHome(), "配件问答");
		// Tapping an author's avatar opens that user's personal space.
		LoginTest.tap(row(list(sape), 1), "forum_sape_user_img");
		final UIViewAcitivity space = next(sape);
		assertTrue(space.getModuleLayout() instanceof PersonalSpaceModule);
		final View head = row(list(space), 0);
		waitFor(() -> texts(head).contains("配件小刘"));
		// Head row texts: name, follow button, then posts, followers and following with their
		// counts, then the grid and list view switches.
		assertEquals("[配件小刘, 关注, 3, 帖子, 0, 关注者, 1, 关注, 宫格, 列表]", texts(head).toString());
		// One head row plus one grid row for the user's posts; that row shows one picture.
		assertEquals(2, list(space).getCount());
		assertEquals(1, visibleImages(row(list(space), 1)));

		// The follow button changes its label before the server answers. The server then lists the
		// viewed user among the logged-in user's follows, and the follower count becomes 1.
		LoginTest.tap(head, "personal_space_head_guanzhu_btn");
		assertEquals("已关注", ((TextView) head.findViewById(A.Y("R.id.personal_space_head_guanzhu_btn"))).getText().toString());
		waitFor(() -> server.forum().follows(QIPEI, "u-qp1").contains("qpf3"));
		assertEquals("1", ((TextView) head.findViewById(A.Y("R.id.personal_space_head_guanzhuzhe_count"))).getText().toString());
		// The followers list now shows the logged-in user, and the following list shows whom the
		// viewed user follows.
		LoginTest.tap(head, "personal_space_head_guanzhuzhe");
		final UIViewAcitivity followers = next(space);
		waitFor(() -> texts(followers.getModuleLayout()).contains("汽配张三"));
		LoginTest.tap(head, "personal_space_head_guanzhu");
		final UIViewAcitivity followed = next(space);
		waitFor(() -> texts(followed.getModuleLayout()).contains("修车老李"));

		// Unfollowing empties the followers list, which then shows its empty text with no rows.
		LoginTest.tap(head, "personal_space_head_guanzhu_btn");
		waitFor(() -> !server.forum().follows(QIPEI, "u-qp1").contains("qpf3"));
		LoginTest.tap(head, "personal_space_head_guanzhuzhe");
		final UIViewAcitivity none = next(space);
		waitFor(() -> texts(none.getModuleLayout()).contains("附近无好友"));
		assertEquals(0, list(none).getCount());

		// The list switch redraws the posts as full rows, so row 1 shows a message text.
		LoginTest.tap(head, "personal_space_head_list");
		waitFor(() -> texts(row(list(space), 1)).contains("保养时一定要换刹车油吗？"));
	}

	/**
	 * Counts only direct children that are visible, not nested ones. The row must be a ViewGroup,
	 * or the cast throws.
	 */
	static int visibleImages(View row) {
		int count = 0;
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
			if (((ViewGroup) row).getChildAt(i).getVisibility() == View.VISIBLE)
				count++;
		return count;
	}

	@Test
	public void theUserPageOpensTheUsersOwnSpace() throws Exception {
		// The user tab of a different tenant. After login its grid of entries appears, and entry 0
		// opens the user's own space.
		SpotliveModule tab = LoginTest.openTab(this, "SAPE_SECRET_KEY", "我的");
		LoginTest.login(tab, "13300000001", "sape123");
		waitFor(() -> HomeScreensTest.find(tab, "我的主页") != null);
		GridView entries = BoothsTest.first(tab, GridView.class);
		pause();
		entries.performItemClick(null, 0, 0);
		final UIViewAcitivity space = next((Activity) tab.getContext());
		assertTrue(space.getModuleLayout() instanceof PersonalSpaceModule);
		final View head = row(list(space), 0);
		waitFor(() -> texts(head).contains("小萨"));
		// The own space shows an edit-profile button where another user's space shows follow.
		assertTrue(texts(head).containsAll(List.of("2", "帖子", "1", "关注者", "编辑个人主页")));
		assertEquals(1, visibleImages(row(list(space), 1)));
	}

	@Test
	public void theOwnSpaceIgnoresTapsAndPullsUntilTheProfileComes() throws Exception {
		SpotliveModule tab = LoginTest.openTab(this, "SAPE_SECRET_KEY", "我的");
		LoginTest.submitLogin(tab, "13300000001", "sape123");
		// a slow network: the profile asked for after the login does not come
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		waitFor(() -> HomeScreensTest.find(tab, "我的主页") != null);
		pause();
		BoothsTest.first(tab, GridView.class).performItemClick(null, 0, 0);
		final UIViewAcitivity space = next((Activity) tab.getContext());
		final View head = row(list(space), 0);
		// Taps on the counts and the follow button, and pulls in both directions, must all be
		// ignored while no profile has come, so no screen is started.
		LoginTest.tap(head, "personal_space_head_guanzhuzhe");
		LoginTest.tap(head, "personal_space_head_guanzhu");
		LoginTest.tap(head, "personal_space_head_guanzhu_btn");
		ItemListsTest.drag(BoothsTest.first(space.getModuleLayout(), PullToRefreshLayout.class), 100, 600);
		ItemListsTest.drag(BoothsTest.first(space.getModuleLayout(), PullToRefreshLayout.class), 600, 100);
		assertEquals(null, shadowOf(space).getNextStartedActivity());
	}

	@Test
	public void aRatingWithStarsAndAPictureIsStoredAndShown() throws Exception {
		UIViewAcitivity sape = openForum(HomeScreensTest.startHome(), "配件问答");
		LoginTest.tap(row(list(sape), 0), "dazibao_pingjia_img");
		final UIViewAcitivity rating = next(sape);
		final SpotliveModule module = rating.getModuleLayout();
		assertTrue(module instanceof ForumRatingModule);
		final ListView ratings = BoothsTest.first(module, ListView.class);
		// Header row plus the one existing rating gives 2 rows.
		waitFor(() -> ratings.getCount() == 2);
		assertTrue(texts(module).containsAll(List.of("新手上路，求推荐行车记录仪。", "平均 4.0 星，1 人评价")));
		assertTrue(texts(row(ratings, 1)).containsAll(List.of("修车老李", "推荐买带夜视的。")));
		ratings.setSelection(0);

		// Submitting with no stars chosen is refused with a toast.
		LoginTest.tap(module, "rate_submit");
		assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
		((RatingBar) module.findViewById(A.Y("R.id.rate_stars"))).setRating(2);
		LoginTest.type(module, "rate_comment", "同问，有推荐吗");
		LoginTest.tap(module, "rate_add_picture");
		Intent picked = picked();
		shadowOf(rating).receiveResult(shadowOf(rating).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		assertEquals(1, ((ViewGroup) module.findViewById(A.Y("R.id.rate_pictures"))).getChildCount());
		LoginTest.tap(module, "rate_submit");
		// Ratings are stored per kind and id, here forum message 12, so this one is the second.
		waitFor(() -> server.forum().ratings(QIPEI, "forum", "12").size() == 2);
		JSONObject stored = server.forum().ratings(QIPEI, "forum", "12").get(1);
		assertEquals(2, stored.getIntValue("stars"));
		assertEquals("u-qp1", stored.getString("user"));
		assertArrayEquals(Files.readAllBytes(new File(picked.getData().getPath()).toPath()),
				server.forum().picture(QIPEI, stored.getJSONArray("images").getJSONObject(0).getString("id")));
		waitFor(() -> ratings.getCount() == 3);
		// The average is recomputed over both ratings: the existing 4 stars and the new 2 give (4
		// + 2) / 2 = 3.0.
		assertTrue(texts(row(ratings, 0)).contains("平均 3.0 星，2 人评价"));
		assertTrue(texts(row(ratings, 1)).containsAll(List.of("汽配张三", "同问，有推荐吗")));
	}

	/**
	 * Waits until the share sheet with its title, email, SMS and cancel labels is in the
	 * activity's window, then returns its target grid.
	 */
	static GridView shareTargets(final Activity activity) throws Exception {
		final View decor = activity.getWindow().getDecorView();
		waitFor(() -> texts(decor).containsAll(List.of("分享到", "邮件", "短信", "取消")));
		return (GridView) decor.findViewById(A.Y("R.id.ay_share_gridview"));
	}

	@Test
	public void theShareSheetListsItsTargetsAndEmailAndSmsStartTheirApps() throws Exception {
		UIViewAcitivity sape = openForum(HomeScreensTest.startHome(), "配件问答");
		LoginTest.tap(row(list(sape), 0), "dazibao_share_img");
		GridView targets = shareTargets(sape);
		// Two targets, email first and SMS second. Email starts a SENDTO on mailto: with the share
		// text as EXTRA_TEXT.
		assertEquals(2, targets.getCount());
		pause();
		targets.performItemClick(targets.getChildAt(0), 0, 0);
		Intent mail = shadowOf(sape).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("汽配百事通"));

		// The share button of another tenant's about tab uses the same sheet. Its SMS target puts
		// the text in sms_body, beginning with the page title.
		SpotliveModule about = LoginTest.openTab(this, "WULIUSHIJIE_SECRET_KEY_2", "关于物流世界");
		pause();
		HomeScreensTest.find(about, "分享").performClick();
		Activity tabs = (Activity) about.getContext();
		GridView again = shareTargets(tabs);
		pause();
		again.performItemClick(again.getChildAt(1), 1, 0);
		Intent sms = shadowOf(tabs).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("关于物流世界"));
	}

	@Test
	public void theHomePageShowsTheForumsPinnedMessagesAndARowOpensItsRatings() throws Exception {
		final SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		waitFor(() -> texts(home.getWindow().getDecorView()).containsAll(List.of("论坛置顶", "钣金喷漆店推荐", "行车记录仪怎么选")));
		// The home page lists only pinned messages, so an unpinned one is absent.
		assertFalse(texts(home.getWindow().getDecorView()).contains("刹车片多久换一次？我的车跑了四万公里了。"));
		pause();
		((View) HomeScreensTest.find(home.getWindow().getDecorView(), "钣金喷漆店推荐").getParent().getParent().getParent()).performClick();
		final UIViewAcitivity rating = next(home);
		assertTrue(rating.getModuleLayout() instanceof ForumRatingModule);
		LoginTest.login(rating.getModuleLayout(), "13600000001", "qipei123");
		waitFor(() -> texts(rating.getModuleLayout()).contains("推荐一家靠谱的钣金喷漆店。"));
	}

	@Test
	public void eachTenantHasItsOwnForum() throws Exception {
		// Another tenant key gives a different home page and a forum of its own, three messages.
		useKey("MIAOMU_SECRET_KEY");
		final SpotliveTabBarRootActivity home = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		waitFor(() -> texts(home.getWindow().getDecorView()).containsAll(List.of("苗友论坛", "红叶石楠球出售")));
		UIViewAcitivity forum = HomeScreensTest.tapCell(home, "苗友论坛");
		LoginTest.login(forum.getModuleLayout(), "13500000001", "miaomu123");
		waitFor(() -> list(forum).getCount() == 3);
		assertTrue(texts(row(list(forum), 0)).containsAll(List.of("花农小陈", "今年银杏行情怎么样？")));
		assertTrue(texts(row(list(forum), 1)).containsAll(List.of("苗木李四", "红叶石楠球出售")));
	}

	@Test
	public void myPostsListOnlyTheLoggedInUsersMessages() throws Exception {
		// The my-posts cell lists only the logged-in user's posts, three of them, each with the
		// user's name.
		UIViewAcitivity mine = openForum(HomeScreensTest.startHome(), "我的帖子");
		assertTrue(mine.getModuleLayout() instanceof PersonalForumModule);
		assertEquals(3, list(mine).getCount());
		for (int i = 0; i < 3; i++)
			assertTrue(texts(row(list(mine), i)).contains("汽配张三"));
	}
}
