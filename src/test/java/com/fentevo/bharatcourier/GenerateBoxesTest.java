/*
 * Drives the box-generation screen, reached from a logged-in dashboard, and checks four things:
 * the form fields, the toasts, the "Status" dialog and the server's recorded boxes. The cases
 * cover a single box, an inclusive range, validation failures, an offline save, server refusals
 * and a failing server. The static helpers fill the four fields, read them back and trigger the
 * save menu action. The inherited login, open, waitForStarted, waitForDialog and press calls move
 * between screens and dialogs.
 */
package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.fentevo.bharatcourier.Activities.DashboardActivity;
import com.fentevo.bharatcourier.Activities.GenerateBoxesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class GenerateBoxesTest extends AppTestCase {

    /**
     * Logs in, clicks the dashboard's Generate Boxes button and opens whatever activity that click
     * started, so each test reaches the screen through the dashboard's own navigation.
     */
    private GenerateBoxesActivity openFromDashboard() throws Exception {
        DashboardActivity dashboard = login();
        dashboard.findViewById(R.id.btnGenerateBoxes).performClick();
        return open(waitForStarted(dashboard));
    }

    /**
     * Writes all four fields every time, so an empty string clears a value left from a previous
     * case; callers pass "" for whichever of single box or range they do not use.
     */
    private static void fill(GenerateBoxesActivity screen, String awb, String box, String from, String to) {
        ((EditText) screen.findViewById(R.id.txtAWBNo)).setText(awb);
        ((EditText) screen.findViewById(R.id.txtBoxNo)).setText(box);
        ((EditText) screen.findViewById(R.id.txtBoxNoFrom)).setText(from);
        ((EditText) screen.findViewById(R.id.txtBoxNoTo)).setText(to);
    }

    private static String text(GenerateBoxesActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * Order is AWB, single box, range start, range end, matching the lists the tests compare
     * against.
     */
    private static List<String> fields(GenerateBoxesActivity screen) {
        return Arrays.asList(text(screen, R.id.txtAWBNo), text(screen, R.id.txtBoxNo),
                text(screen, R.id.txtBoxNoFrom), text(screen, R.id.txtBoxNoTo));
    }

    /**
     * Clicks the save action and waits for the dialog titled "Status"; only usable when the save
     * reaches the server, since validation and offline failures show a toast and no such dialog
     * appears.
     */
    private static AlertDialog save(GenerateBoxesActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_save);
        return waitForDialog("Status");
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void singleBoxAndRangeAreRecordedAndFormClearsAfterDialog() throws Exception {
        GenerateBoxesActivity screen = openFromDashboard();
        fill(screen, "AWB1001", "7", "", "");

        AlertDialog dialog = save(screen);

        assertEquals("1 box(es) generated for AWB AWB1001.", message(dialog));
        assertEquals(Arrays.asList("7"), server.boxes.get("AWB1001"));
        // The AWB field keeps its value while the dialog is open; the form is cleared only once
        // the positive button below is pressed.
        assertEquals("AWB1001", text(screen, R.id.txtAWBNo));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("", "", "", ""), fields(screen));

        fill(screen, "AWB1002", "", "3", "5");
        dialog = save(screen);

        // The range is inclusive at both ends: 3 to 5 yields boxes 3, 4 and 5, so the count is 5 -
        // 3 + 1 = 3.
        assertEquals("3 box(es) generated for AWB AWB1002.", message(dialog));
        assertEquals(Arrays.asList("3", "4", "5"), server.boxes.get("AWB1002"));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("", "", "", ""), fields(screen));
    }

    @Test
    public void offlineAndServerRefusalsKeepTheForm() throws Exception {
        GenerateBoxesActivity screen = openFromDashboard();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(screen, "AWB1001", "", "1", "2");
        // With no active network the save click only toasts and posts nothing, which is why the
        // later count of GenerateBoxes posts is 3 and not 4.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Please enable internet and try again.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, saving 1 to 2 records boxes 1 and 2 for AWB1001, setting up the
        // overlap that follows.
        press(save(screen), AlertDialog.BUTTON_POSITIVE);

        // 2 to 4 overlaps the existing box 2, so the whole request is refused: the server still
        // holds only 1 and 2, and neither 3 nor 4 is added.
        fill(screen, "AWB1001", "", "2", "4");
        AlertDialog dialog = save(screen);
        assertEquals("Box 2 is already generated for AWB AWB1001.", message(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // After a refusal the form keeps every field, unlike the cleared form after a successful
        // save.
        assertEquals(Arrays.asList("AWB1001", "", "2", "4"), fields(screen));
        assertEquals(Arrays.asList("1", "2"), server.boxes.get("AWB1001"));

        fill(screen, "AWB9999", "1", "", "");
        dialog = save(screen);
        // An unknown AWB gives both a "Record not found." toast and a Status dialog naming the
        // AWB.
        assertEquals("Record not found.", ShadowToast.getTextOfLatestToast());
        assertEquals("AWB AWB9999 not found.", message(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("AWB9999", text(screen, R.id.txtAWBNo));
        // The three posts are the 1 to 2 save, the refused 2 to 4 and the unknown AWB9999; the
        // offline click adds none.
        assertEquals(3, server.requests.stream().filter("POST GenerateBoxes"::equals).count());

        server.failing = true;
        // A failing server shows no Status dialog, so the test waits for the retry toast instead
        // of calling save, and the form keeps its AWB.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitUntil("the error toast", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AWB9999", text(screen, R.id.txtAWBNo));
    }

    @Test
    public void validateToastsEachRuleAndPostsNothing() throws Exception {
        GenerateBoxesActivity screen = openFromDashboard();
        // Each row holds AWB, box, from, to and the expected toast; each case breaks one rule
        // while the others pass.
        String[][] cases = {
                {"", "1", "", "", "Please Enter Awb No..!"},
                {"AWB1001", "", "", "", "Please Enter Either Box No. Or a Range of Box Nos.."},
                {"AWB1001", "1", "2", "3", "Please Enter Only Box No. Or a Range of Box Nos..!"},
                {"AWB1001", "", "5", "3", "Box No. From must be Smaller Than Box No. To.!"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2], c[3]);
            shadowOf(screen).clickMenuItem(R.id.action_save);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }

        // Equal bounds are accepted: 3 to 3 generates one box, so the range check rejects only
        // From greater than To.
        fill(screen, "AWB1001", "", "3", "3");
        assertEquals("1 box(es) generated for AWB AWB1001.", message(save(screen)));
        // The single post shows that none of the four invalid cases reached the server.
        assertEquals(1, server.requests.stream().filter("POST GenerateBoxes"::equals).count());
    }
}
