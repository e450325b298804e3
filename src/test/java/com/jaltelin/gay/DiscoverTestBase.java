/*
 * Shared helpers for the discovery-card tests. They register users through the service's
 * SetNewUser call and set up the current user "me" in the app object. They start a screen with
 * that user's extras and drive the card through clicks, synthetic touch streams, the popup menu
 * and dialogs. Most readers hand until a lambda that yields null while the awaited state is absent
 * and the value once it appears. Tests call me before open, so the id that open always passes is
 * both registered and stored in the app.
 */
package com.jaltelin.gay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Users at the stand-in, the drawer screens opened as BootstrapActivity opens them, and the gestures. */
public abstract class DiscoverTestBase extends AppTestBase {
    /**
     * Serves as imei, name and username of the current user, and is the Phonesex.MESSAGE extra
     * open always sends.
     */
    protected static final String ME = "me";

    /** Registers a user (imei = username) with a JPEG picture, as SignupActivity sends it. */
    protected void user(String id, int mySex, int desiredSex, int age) throws Exception {
        // A blank 40x60 RGB image still encodes to a valid JPEG, which is sent as Base64 text in
        // the foto field.
        BufferedImage img = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        call("SetNewUser/", new JSONObject().put("imei", id).put("name", id).put("username", id).put("mysex", mySex)
                .put("desiredsex", desiredSex).put("age", age).put("lang", "en").put("email", id + "@mail.example")
                .put("password", "pw").put("foto", Base64.getEncoder().encodeToString(jpeg.toByteArray())).toString());
    }

    /** The user "me" (man looking for women), known to the app as handleUserProfile stores it. */
    protected void me() throws Exception {
        // Registers at the service first, then copies the same id and sexes into the app object
        // that the opened screens read.
        user(ME, 1, 0, 25);
        app.setImei(ME);
        app.setUserSex(1);
        app.setDesiredSex(0);
    }

    protected <T extends Activity> T open(Class<T> type) {
        // SESSO 0 is me's desired sex; setup runs the activity through create, start and resume,
        // so the returned screen is already showing.
        Intent intent = new Intent(app, type).putExtra("Phonesex.MESSAGE", ME).putExtra("SESSO", 0);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The card's "name, age" once a user is shown. */
    protected String card(Activity a) {
        // A label counts as a card only when the like button is visible and the text holds a
        // comma, so a status text such as "No user found" yields null and the wait goes on, while
        // "anna, 30" is returned.
        return until(() -> shown(a, R.id.like_button) && text(a, R.id.labelTextView).contains(",")
                ? text(a, R.id.labelTextView) : null);
    }

    protected Intent started(Activity a, Class<?> type) {
        return until(() -> {
            // getNextStartedActivity removes each intent it returns, so a start for another class
            // is consumed while waiting, and intents without a component are skipped.
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
        });
    }

    protected String toast(String text) {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    /** The chat-request dialog shown on a match, accepted; gives the name it showed. */
    protected String acceptMatch() {
        // Requiring username_text in the layout tells the match dialog apart from any other
        // showing alert dialog.
        AlertDialog d = until(() -> {
            Dialog l = ShadowDialog.getLatestDialog();
            return l instanceof AlertDialog && l.isShowing() && l.findViewById(R.id.username_text) != null ? (AlertDialog) l : null;
        });
        String name = ((TextView) d.findViewById(R.id.username_text)).getText().toString();
        // The positive button accepts the chat request; tests then expect a PhoneSexActivity start
        // for the shown user.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return name;
    }

    /** The report menu's report item, then the given reason in the report dialog. */
    protected void report(FragmentActivity a, int reasonId) {
        a.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the report item, in place of tapping
        // the item on screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_report));
        // The report dialog is a DialogFragment under the tag fragment_edit_name; it is awaited
        // until its view exists, because the reason radio buttons live in that view.
        DialogFragment f = until(() -> {
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
            return d != null && d.getView() != null ? d : null;
        });
        ((RadioButton) f.getView().findViewById(reasonId)).setChecked(true);
        f.getView().findViewById(R.id.reportSubmit).performClick();
    }

    /** A fling across the card: right (dx > 0) likes, left dislikes. */
    protected void swipe(Activity a, float dx) {
        View card = a.findViewById(R.id.card_layout);
        long t = SystemClock.uptimeMillis();
        // One gesture over 50 ms, all sharing down time t at y 500: down at x 500, moves to half
        // and then all of dx, up at the end point; e.g. dx = 400 moves through 700 to 900.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 500 + dx, 500, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 500 + dx, 500, 0));
    }

    protected void tap(Activity a) {
        View card = a.findViewById(R.id.card_layout);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 30 ms apart with no move, so the card sees a tap and not a
        // drag.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 500, 0));
        // Moves the clock 400 ms on after the up, so click handling posted for later has run
        // before the caller looks for the started screen.
        idleFor(400);
    }
}
