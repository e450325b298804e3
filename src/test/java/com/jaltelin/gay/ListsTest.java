/*
 * Tests the list screens reached from the drawer: the matches list, the three sympathy tabs and
 * the rank list, with their counters, thumbnails, ad rows and empty or offline states. Users,
 * votes, visits and chats are created at the service first. Screens are then started from the
 * intent BootstrapActivity produces, or from one built by hand. page waits until a pager
 * fragment's list has an adapter before any row is read. Notification permission is granted before
 * each test, so the screens have no permission to request.
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.model.CountryItem;

/**
 * Native graphics makes bitmap decoding and drawing real, which the thumbnail checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest extends AppTestBase {

    @Before
    public void notificationsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Unlike register, sends a 40x40 JPEG as foto so this user has a thumbnail; desiredsex is
     * always 0 and age always 30.
     */
    private void registerWithPhoto(String imei, String name, int mySex) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        call("SetNewUser/", new JSONObject().put("imei", imei).put("username", name).put("mysex", mySex)
                .put("desiredsex", 0).put("age", 30).put("email", name + "@mail.example")
                .put("foto", Base64.getEncoder().encodeToString(jpeg.toByteArray())).toString());
    }

    private void vote(String target, String self) throws Exception {
        call("Vote/" + target + "/" + self + "/True", null);
    }

    /** Starts BootstrapActivity for the registered device "a1" (id 9749) with the given target; gives the next screen's intent. */
    private Intent boot(String target) {
        androidId("a1");
        BootstrapActivity boot = Robolectric.buildActivity(BootstrapActivity.class,
                new Intent(app, BootstrapActivity.class).putExtra("activity", target)).setup().get();
        return nextStarted(boot);
    }

    /** The list of pager page n, once its first fetch has answered. */
    private ListView page(FragmentActivity a, int n, int listId) {
        return until(() -> {
            // The tag is "f" plus the page index; a page counts as ready only when its fragment,
            // its view and the list's adapter all exist, and a missing one yields null.
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("f" + n);
            ListView l = f == null || f.getView() == null ? null : f.getView().findViewById(listId);
            return l != null && l.getAdapter() != null ? l : null;
        });
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void matchesListNameUnreadCountAndThumbnailAndRowOpensChat() throws Exception {
        register("9749", "me", 0, 1, 30);
        registerWithPhoto("b1", "bob", 1);
        // The two votes make me and bob a mutual match; bob's two messages then show as the unread
        // count on his row.
        vote("9749", "b1");
        vote("b1", "9749");
        for (String t : new String[] {"hi", "there"})
            call("SetChat/", new JSONObject().put("imei", "b1").put("chater", "9749").put("text", t).toString());

        // The target nav_match makes BootstrapActivity start MatchActivity, and that intent builds
        // the screen.
        Intent intent = boot("nav_match");
        assertEquals(MatchActivity.class.getName(), intent.getComponent().getClassName());
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
        ListView list = page(match, 0, R.id.photoList);

        assertEquals(1, list.getAdapter().getCount());
        CountryItem bob = (CountryItem) list.getAdapter().getItem(0);
        // The thumbnail arrives later, so the row is read only after the item's photo is set.
        until(() -> bob.getPhoto() != null);
        View row = list.getChildAt(0);
        assertEquals("bob", text(row, R.id.list_member_item_name));
        assertEquals("2 new messages", text(row, R.id.list_member_item_message));

        // Clicking the row starts the chat with bob, passing his id, his name and my id.
        row.performClick();
        Intent chat = nextStarted(match);
        assertEquals(PhoneSexActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("b1", chat.getStringExtra("USERIMEI"));
        assertEquals("bob", chat.getStringExtra("UTENTE"));
        assertEquals("9749", chat.getStringExtra("Phonesex.MESSAGE"));
    }

    @Test
    public void sympathyTabsListLikesVisitsAndMyLikesWithCounters() throws Exception {
        register("9749", "me", 0, 1, 30);
        register("a2", "ann", 1, 0, 25);
        register("v3", "vic", 1, 0, 26);
        register("l4", "lia", 1, 0, 27);
        vote("9749", "a2");
        call("Visit/9749/v3", null);
        call("Visit/9749/v3", null);
        vote("l4", "9749");
        for (String t : new String[] {"hey", "you"})
            call("SetChat/", new JSONObject().put("imei", "a2").put("chater", "9749").put("text", t).toString());

        Intent intent = boot("nav_simpaty");
        assertEquals(SympatyActivity.class.getName(), intent.getComponent().getClassName());
        SympatyActivity sym = Robolectric.buildActivity(SympatyActivity.class, intent).setup().get();
        TabLayout tabs = sym.findViewById(R.id.tab_layout);

        ListView likes = page(sym, 0, R.id.photoList);
        ListView visits = page(sym, 1, R.id.photoList);
        assertEquals("Likes you", tabs.getTabAt(0).getText().toString());
        assertEquals("ann", ((CountryItem) likes.getAdapter().getItem(0)).getName());
        assertEquals("Likes you", text(likes.getChildAt(0), R.id.list_member_item_message));
        assertEquals("vic", ((CountryItem) visits.getAdapter().getItem(0)).getName());
        assertEquals("Visited your profile", text(visits.getAdapter().getView(0, null, visits), R.id.list_member_item_message));
        tabs.getTabAt(2).select();
        // Page 2 is read only after its tab is selected, and it lists just lia.
        ListView mine = page(sym, 2, R.id.photoList);
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("lia", ((CountryItem) mine.getAdapter().getItem(0)).getName());

        // GetAccess: likes 1 (ann), newMessages 2 (ann's messages)
        until(() -> tabs.getTabAt(1).getBadge() != null && tabs.getTabAt(0).getBadge() != null);
        assertEquals(1, tabs.getTabAt(1).getBadge().getNumber());
        assertEquals(2, tabs.getTabAt(0).getBadge().getNumber());
        NavigationView nav = sym.findViewById(R.id.navigationView);
        // The drawer's sympathy item shows New 2, the same number as tab 0's badge.
        assertEquals("New 2", ((TextView) nav.getMenu().findItem(R.id.navSympathy).getActionView()).getText().toString());

        // A row in the likes tab opens the detail in LIKEME mode.
        likes.getChildAt(0).performClick();
        Intent detail = nextStarted(sym);
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a2", detail.getStringExtra("USERIMEI"));
        assertEquals("LIKEME", detail.getStringExtra("MODE"));
    }

    @Test
    public void matchesAndSympathyShowEmptyListsWhenNoneOrServiceDown() throws Exception {
        register("9749", "me", 0, 1, 30);
        // With no votes the match list is empty and the progress image is gone once the answer
        // came.
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, boot("nav_match")).setup().get();
        ListView list = page(match, 0, R.id.photoList);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, match.findViewById(R.id.progressImage).getVisibility());

        // With the service stopped, the sympathy screen is built directly from the stored id; both
        // pages still get empty adapters and no badge is set.
        service.stop();
        app.setImei("9749");
        SympatyActivity sym = Robolectric.buildActivity(SympatyActivity.class,
                new Intent(app, SympatyActivity.class).putExtra("Phonesex.MESSAGE", app.getImei())).setup().get();
        assertEquals(0, page(sym, 0, R.id.photoList).getAdapter().getCount());
        assertEquals(0, page(sym, 1, R.id.photoList).getAdapter().getCount());
        assertNull(((TabLayout) sym.findViewById(R.id.tab_layout)).getTabAt(0).getBadge());
    }

    @Test
    public void rankFromDrawerListsRankingThumbnailsAdRowsAndOpensDetail() throws Exception {
        register("r0", "me", 0, 1, 30);
        register("x1", "x1", 0, 1, 30);
        register("x2", "x2", 0, 1, 30);
        register("p1", "nopic", 1, 0, 30);
        registerWithPhoto("p2", "withpic", 1);
        // p1 gets three votes and p2 two, so p1 ranks first and p2 second, followed by p3 to p6;
        // names carry their rank, e.g. "1) nopic".
        for (int i = 3; i <= 6; i++) register("p" + i, "p" + i, 1, 0, 30);
        for (String v : new String[] {"r0", "x1", "x2"}) vote("p1", v);
        for (String v : new String[] {"r0", "x1"}) vote("p2", v);
        app.setImei("r0");
        app.setDesiredSex(1);
        app.setAdLevel(50);  // the ad level the row banners need (the app's default 101 keeps them out)

        // as DrawerActivity.openRank builds it (startActivityIfNeeded is not recorded by Robolectric)
        Intent intent = new Intent(app, RankActivity.class).putExtra("Phonesex.MESSAGE", app.getImei())
                .putExtra("SESSO", app.getDesiredSex());
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        TabLayout tabs = rank.findViewById(R.id.tab_layout);
        assertEquals("Bisexual", tabs.getTabAt(0).getText().toString());
        assertEquals("Gay", tabs.getTabAt(2).getText().toString());

        ListView list = page(rank, 0, R.id.rankList);
        // Seven rows: six candidates plus an ad row at position 5, marked by an empty imei, so p6
        // sits at position 6 and keeps rank 6.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("1) nopic", ((CountryItem) list.getAdapter().getItem(0)).getName());
        assertEquals("", ((CountryItem) list.getAdapter().getItem(5)).getImei());
        assertEquals("6) p6", ((CountryItem) list.getAdapter().getItem(6)).getName());
        CountryItem noPic = (CountryItem) list.getAdapter().getItem(0);
        CountryItem withPic = (CountryItem) list.getAdapter().getItem(1);
        until(() -> withPic.getPhoto() != null);
        // nopic has no picture: its load was requested but no photo came, while withpic's
        // thumbnail did arrive.
        assertTrue(noPic.isLoadRequested());
        assertNull(noPic.getPhoto());
        assertEquals("2) withpic", text(list.getChildAt(1), R.id.rank_name));

        // The ad row holds an AdView while the user is not VIP; after setVip(true) a freshly built
        // ad row has no child.
        ViewGroup ad = list.getAdapter().getView(5, null, list).findViewById(R.id.ad_view);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        app.setVip(true);
        ad = list.getAdapter().getView(5, null, list).findViewById(R.id.ad_view);
        assertEquals(0, ad.getChildCount());

        // Clicking position 1 opens withpic (p2) in RANK mode.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = nextStarted(rank);
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p2", detail.getStringExtra("USERIMEI"));
        assertEquals("RANK", detail.getStringExtra("MODE"));
    }

    @Test
    public void rankShowsEmptyListThenPlaceholderRowWhenServiceDown() throws Exception {
        register("r0", "me", 0, 1, 30);
        app.setImei("r0");
        ActivityController<RankActivity> c = Robolectric.buildActivity(RankActivity.class,
                new Intent(app, RankActivity.class).putExtra("Phonesex.MESSAGE", "r0").putExtra("SESSO", 1)).setup();
        ListView list = page(c.get(), 0, R.id.rankList);
        // A lone registered user gets an empty list.
        assertEquals(0, list.getAdapter().getCount());

        service.stop();
        // With the service down, a resume gives one placeholder row with an empty imei, and
        // clicking it starts nothing.
        c.pause().resume();
        until(() -> list.getAdapter().getCount() == 1);
        CountryItem placeholder = (CountryItem) list.getAdapter().getItem(0);
        assertEquals("", placeholder.getImei());
        assertEquals("1) Argentina", placeholder.getName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
