/*
 * Drives the game screen GamePlay and the winners screen DanhSachActivity under Robolectric,
 * against the in-memory FirebaseDatabase seeded from firebase-database.json. Each test starts a
 * screen through the launcher intent and then advances the main looper in virtual time with
 * idleFor, so database events, the countdown and delayed verdicts run only when a test lets them.
 * Helpers map option numbers 1 to 4 to the A to D views and read the right answer from the current
 * question, so each test holds whichever of the five sets the game picked at random.
 */
package minoto.toanhoc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** One test a job of the two launcher screens, through the manifest, the layouts and stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ToanHocTest {
    /** The question nodes GamePlay picks from. */
    private static final String[] SETS = {"Data", "Data1", "Data2", "Data3", "Data4"};

    @Before
    public void knowTheSounds() {
        // ShadowMediaPlayer refuses a data source it has no media info for, so every sound the
        // game loads gets an empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void startShowsQuestionOneOfARandomSetWithItsClock() throws Exception {
        GamePlay game = launch(GamePlay.class).get();
        // Right after setup the wait dialog is the latest dialog, because the posted database
        // events have not run yet.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vui lòng chờ...", shadowOf(wait).getMessage());
        // Running the events due now delivers the questions, and the wait dialog closes.
        idleFor(0);
        assertFalse(wait.isShowing());
        JSONObject data = new JSONObject(new String(
                getClass().getResourceAsStream("/firebase-database.json").readAllBytes(), UTF_8));
        JSONObject first = null;
        // The set is chosen at random, so the test looks for the set whose cau1 text is on screen.
        for (String node : SETS) {
            JSONObject question = data.getJSONObject(node).getJSONObject("cau1");
            if (question.getString("noiDung").equals(game.txtNoiDung.getText().toString())) first = question;
        }
        assertNotNull(first);
        assertEquals("Câu 1", game.txtSo.getText().toString());
        assertEquals("A. " + first.getString("dapA"), game.txtA.getText().toString());
        assertEquals("D. " + first.getString("dapD"), game.txtD.getText().toString());
        assertNotNull(game.imageView.getDrawable());
        assertEquals("59s", game.txtTime.getText().toString());
        assertEquals(Color.BLUE, game.txtTime.getCurrentTextColor());
        // Fifty more seconds take the clock from 59s to 9s, and by then its colour has turned from
        // blue to red.
        idleFor(50);
        assertEquals("9s", game.txtTime.getText().toString());
        assertEquals(Color.RED, game.txtTime.getCurrentTextColor());
    }

    @Test
    public void answerIsConfirmedOrCancelledAndRightMovesOn() {
        ActivityController<GamePlay> screen = launch(GamePlay.class);
        GamePlay game = screen.get();
        // As on a device, start() on a released player throws.
        shadowOf(game.mediaPlayerDung).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        idleFor(0);
        // right % 4 + 1 picks the next option round the ring, so it never equals right; for
        // example, right 4 gives wrong 1 and right 2 gives wrong 3.
        int right = right(game), wrong = right % 4 + 1;
        Dialog confirm = tap(game, wrong);
        assertEquals("Bạn chọn " + "ABCD".charAt(wrong - 1), text(confirm, R.id.textDapAn));
        // While the confirm dialog is open the options are disabled, and Huy enables them again.
        assertFalse(option(game, right).isEnabled());
        confirm.findViewById(R.id.bttHuy).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(option(game, right).isEnabled());
        // The clock keeps counting while the screen is stopped, so one second takes it from 59s to
        // 58s.
        screen.pause().stop();
        idleFor(1);
        assertEquals("58s", game.txtTime.getText().toString());
        screen.restart().resume();

        tap(game, right).findViewById(R.id.bttXacNhan).performClick();
        // Once the answer is confirmed, the option takes the waiting background until the verdict
        // comes 2 s later.
        assertEquals(R.drawable.botronnhan, backgroundOf(option(game, right)));
        idleFor(2);
        assertEquals("ĐÚNG RỒI", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.botrondung, backgroundOf(option(game, right)));
        // The clock stays at 58s through the two seconds of the verdict, so confirming stopped it.
        assertEquals("58s", game.txtTime.getText().toString());
        idleFor(1);
        assertEquals("Câu 2", game.txtSo.getText().toString());
        // One second after the verdict the next question shows with a fresh 60s clock.
        assertEquals("60s", game.txtTime.getText().toString());
    }

    @Test
    public void wrongAnswerOrTimeOutEndsTheGame() {
        GamePlay game = launch(GamePlay.class).get();
        idleFor(0);
        String first = game.txtNoiDung.getText().toString();
        int right = right(game), wrong = right % 4 + 1;
        answer(game, wrong);
        // A wrong answer marks the chosen option as wrong and the right one as right, then opens
        // the game-over dialog.
        assertEquals(R.drawable.botronsai, backgroundOf(option(game, wrong)));
        assertEquals(R.drawable.botrondung, backgroundOf(option(game, right)));
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GAME OVER", text(over, androidx.appcompat.R.id.alertTitle));
        assertEquals("NEW GAME", text(over, android.R.id.message));
        // NEW GAME replays the same set from question 1, so the first text matches again.
        click(over, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Câu 1", game.txtSo.getText().toString());
        assertEquals(first, game.txtNoiDung.getText().toString());
        assertTrue(option(game, wrong).isEnabled());

        // If nothing is answered for 60 s, the time-out toast shows, the options lock and the
        // right answer is marked.
        idleFor(60);
        assertEquals("Hết giờ", ShadowToast.getTextOfLatestToast());
        assertFalse(option(game, wrong).isEnabled());
        assertEquals(R.drawable.botrondung, backgroundOf(option(game, right)));
        over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GAME OVER", text(over, androidx.appcompat.R.id.alertTitle));
        click(over, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void winSavesTheNameThenReplaysOrMovesOn() {
        ActivityController<GamePlay> screen = launch(GamePlay.class);
        GamePlay game = screen.get();
        idleFor(0);
        // The list is kept to check by identity whether a replay reuses the set and a new set
        // replaces it.
        Object set = game.cauHoiArrayList;
        String first = game.txtNoiDung.getText().toString();
        Dialog win = winAll(game);
        // The win dialog cannot be dismissed, and replay and next stay disabled until a name is
        // saved.
        assertFalse(shadowOf(win).isCancelable());
        assertFalse(win.findViewById(R.id.bttChoiLai).isEnabled());
        assertFalse(win.findViewById(R.id.bttManSau).isEnabled());
        win.findViewById(R.id.bttOK).performClick();
        assertEquals("HÃY NHẬP TÊN CỦA BẠN", ShadowToast.getTextOfLatestToast());
        // nanoTime makes the name unique, so the check finds this run's entry among any saved
        // before.
        String name = "Lan " + System.nanoTime();
        saveName(win, name);
        assertEquals("Đã ghi tên bạn vào danh sách", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, win.findViewById(R.id.editTen).getVisibility());
        assertEquals(View.GONE, win.findViewById(R.id.bttOK).getVisibility());
        assertTrue(win.findViewById(R.id.bttManSau).isEnabled());
        DanhSachActivity list = launch(DanhSachActivity.class).get();
        idleFor(0);
        assertTrue(list.textView.getText().toString().contains(".  " + name + "  "));

        win.findViewById(R.id.bttChoiLai).performClick();
        assertFalse(win.isShowing());
        assertEquals("Câu 1", game.txtSo.getText().toString());
        assertEquals(first, game.txtNoiDung.getText().toString());
        // Replaying keeps the same list object, so no set is fetched again.
        assertSame(set, game.cauHoiArrayList);

        win = winAll(game);
        saveName(win, name);
        win.findViewById(R.id.bttManSau).performClick();
        idleFor(0);
        assertNotSame(set, game.cauHoiArrayList);
        // The next set's list is a new object and holds three questions.
        assertEquals(3, game.n);
        assertEquals("Câu 1", game.txtSo.getText().toString());
        assertEquals(game.cauHoiArrayList.get(0).getNoiDung(), game.txtNoiDung.getText().toString());

        // Only the new set's listener takes a later question, and none once the screen is gone.
        addToEverySet("cau4", game.cauHoiArrayList.get(0));
        // Only the new set's listener counts the added cau4, so n goes from 3 to 4, not higher.
        assertEquals(4, game.n);
        screen.pause().stop().destroy();
        addToEverySet("cau5", game.cauHoiArrayList.get(0));
        // After destroy no listener takes cau5, so n stays at 4.
        assertEquals(4, game.n);
    }

    @Test
    public void backAsksBeforeLeaving() {
        GamePlay game = launch(GamePlay.class).get();
        idleFor(0);
        game.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("THÔNG BÁO", text(ask, androidx.appcompat.R.id.alertTitle));
        assertEquals("ĐỒNG Ý THOÁT GAME", text(ask, android.R.id.message));
        // Cancelling the exit question keeps the game going, and the clock runs on from 59s to
        // 58s.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(game.isFinishing());
        idleFor(1);
        assertEquals("58s", game.txtTime.getText().toString());

        game.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        idleFor(60);
        // Once the screen is finishing, 60 s pass with no time-out toast, so the countdown no
        // longer fires.
        assertFalse(ShadowToast.showedToast("Hết giờ"));
    }

    @Test
    public void winnersAreListedAsTheyAreSavedUntilTheScreenStops() {
        ActivityController<DanhSachActivity> screen = launch(DanhSachActivity.class);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vui lòng chờ...", shadowOf(wait).getMessage());
        idleFor(0);
        TextView list = screen.get().textView;
        // "".split("\n") gives one empty element, so empty text is counted as 0 lines.
        int before = list.getText().length() == 0 ? 0 : list.getText().toString().split("\n").length;
        DatabaseReference users = FirebaseDatabase.getInstance().getReference().child("User");
        // Push keys sort after every earlier key, so the two winners arrive in this order, after
        // the existing ones.
        users.push().setValue(new User("An", "01-12-2026 09:15:00 AM"));
        users.push().setValue(new User("Bình", "02-12-2026 08:30:00 PM"));
        idleFor(0);
        String[] lines = list.getText().toString().split("\n");
        assertEquals(before + 2, lines.length);
        // Lines are numbered from 1; with before = 3, An is at index 3 and shown as "4.  An  …".
        assertEquals((before + 1) + ".  An  01-12-2026 09:15:00 AM", lines[before]);
        assertEquals((before + 2) + ".  Bình  02-12-2026 08:30:00 PM", lines[before + 1]);
        assertFalse(wait.isShowing());

        screen.pause().stop();
        users.push().setValue(new User("Chi", "03-12-2026 07:00:00 AM"));
        idleFor(0);
        // While the screen is stopped, the winner added meanwhile does not show.
        assertEquals(before + 2, list.getText().toString().split("\n").length);
        screen.restart().resume();
        idleFor(0);
        lines = list.getText().toString().split("\n");
        // After restart Chi shows, and the total of before + 3 means reattaching does not repeat
        // the earlier lines.
        assertEquals(before + 3, lines.length);
        assertEquals((before + 3) + ".  Chi  03-12-2026 07:00:00 AM", lines[before + 2]);
    }

    /** Starts screen as the launcher does, so it must be a MAIN/LAUNCHER activity of the manifest. */
    private static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        Context context = RuntimeEnvironment.getApplication();
        // Only activities that answer MAIN with LAUNCHER in this package are listed.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        boolean declared = false;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            // The flag is or-ed over every match, so the order of the results does not matter.
            declared |= info.activityInfo.name.equals(screen.getName());
        }
        assertTrue(screen.getName(), declared);
        // setup takes the activity through create, start, resume and visible, with the launcher
        // intent as its intent.
        return Robolectric.buildActivity(screen, intent.setClassName(context, screen.getName())).setup();
    }

    /** A dialog's button reports its click through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the main looper delivers the posted click result before the caller checks it.
        idleFor(0);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by seconds, running every task due in that span; 0 runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static TextView option(GamePlay game, int number) {
        // Number 1 to 4 picks A to D; any other number throws ArrayIndexOutOfBoundsException.
        return new TextView[] {game.txtA, game.txtB, game.txtC, game.txtD}[number - 1];
    }

    private static int right(GamePlay game) {
        // game.i indexes the current question, and getDapan gives the right option as 1 to 4.
        return game.cauHoiArrayList.get(game.i).getDapan();
    }

    private static int backgroundOf(View view) {
        // The shadow records which drawable resource the background was made from, so tests
        // compare resource ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps option number; the confirm dialog opens. */
    private static Dialog tap(GamePlay game, int number) {
        option(game, number).performClick();
        // The confirm dialog is the latest dialog just after the tap.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps and confirms option number, then waits out the 2 s before the verdict. */
    private static void answer(GamePlay game, int number) {
        tap(game, number).findViewById(R.id.bttXacNhan).performClick();
        idleFor(2);
    }

    /** Answers every question right; the win dialog opens. */
    private static Dialog winAll(GamePlay game) {
        // Each right answer takes 2 s to its verdict and 1 s more to the next question, so the
        // loop ends when i reaches n and the win dialog is open.
        while (game.i < game.n) {
            answer(game, right(game));
            idleFor(1);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Adds question under key to each of the five sets, as a later change on the server would. */
    private static void addToEverySet(String key, CauHoi question) {
        for (String node : SETS) {
            // The key is new in each set, so each listener on a set node gets onChildAdded, posted
            // to the main looper.
            FirebaseDatabase.getInstance().getReference().child(node).child(key).setValue(question);
        }
        idleFor(0);
    }

    private static void saveName(Dialog win, String name) {
        ((EditText) win.findViewById(R.id.editTen)).setText(name);
        win.findViewById(R.id.bttOK).performClick();
        // Saving posts its result, so the looper runs it before the caller reads the toast and the
        // buttons.
        idleFor(0);
    }
}
