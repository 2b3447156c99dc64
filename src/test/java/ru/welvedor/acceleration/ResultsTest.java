/*
 * Robolectric tests of the results list and its actions, over two runs saved before each test. One
 * run has target 100 and three points; the other, 600000 ms later, has target 60 and two points. A
 * long press and a click select both rows, and the chosen action is clicked by its menu id. The
 * tests then check the list order and text, the emptied tables, the pixels GraphActivity draws,
 * and the exported workbook.
 */
package ru.welvedor.acceleration;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import ru.welvedor.acceleration.activity.GraphActivity;
import ru.welvedor.acceleration.activity.ResultsActivity;
import ru.welvedor.acceleration.model.Measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private long first, second;

    @Before
    public void saveTwoRuns() {
        DB db = new DBImpl(context);
        db.open();
        // Arguments are time in ms, target in km/h, the result in ms and the speed points; the
        // test below shows the result 3100 as 3.10 s.
        first = db.insertMeasurement(new Measurement(1700000000000L, 100, 5230f, Arrays.asList(0f, 20f, 45f)));
        second = db.insertMeasurement(new Measurement(1700000600000L, 60, 3100f, Arrays.asList(0f, 30f)));
        db.close();
    }

    private RecyclerView list(ResultsActivity activity) {
        // The RecyclerView is the only view set as content, so it is the content's first child.
        return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Long-presses the first row, taps the second, then chooses the action. */
    private ResultsActivity selectBothAndChoose(int action) {
        ResultsActivity activity = Robolectric.setupActivity(ResultsActivity.class);
        // The long press starts the action mode and selects the newest row; the click then adds
        // the older one.
        list(activity).getChildAt(0).performLongClick();
        list(activity).getChildAt(1).performClick();
        // Runs pending main-looper work before the action item is looked up and clicked.
        Frames.run(20);
        activity.findViewById(action).performClick();
        Frames.run(20);
        return activity;
    }

    @Test
    public void listShowsSavedRunsNewestFirst() {
        RecyclerView list = list(Robolectric.setupActivity(ResultsActivity.class));
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        // Newest first: the second run, saved 600000 ms later, heads the list.
        assertEquals(second + "", ((TextView) newest.findViewById(R.id.item_id)).getText().toString());
        // 3100 ms is shown as seconds with two decimals, after the 60 km/h target.
        assertEquals("0-60 - 3.10 s", ((TextView) newest.findViewById(R.id.item_result)).getText().toString());
        assertEquals(first + "", ((TextView) list.getChildAt(1).findViewById(R.id.item_id)).getText().toString());
    }

    @Test
    public void deleteRemovesSelectedRunsAndTheirPoints() {
        RecyclerView list = list(selectBothAndChoose(R.id.action_delete));
        assertEquals(0, list.getAdapter().getItemCount());
        // Opens the app's database file directly to count the rows in both tables.
        SQLiteDatabase db = context.openOrCreateDatabase(DBImpl.DB_NAME, 0, null);
        for (String table : new String[]{DBImpl.DB_TABLE_MEASUREMENT, DBImpl.DB_TABLE_POINT}) {
            Cursor count = db.rawQuery("select count(*) from " + table, null);
            count.moveToFirst();
            // Deleting a run also deletes its points.
            assertEquals(0, count.getInt(0));
            count.close();
        }
        db.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void graphDrawsTheSelectedRuns() {
        ResultsActivity activity = selectBothAndChoose(R.id.action_graph);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new long[]{second, first}, intent.getLongArrayExtra("LIST_SELECTED_ID"));

        // GraphActivity is built from that same intent, and its whole window is drawn into a
        // bitmap.
        View graph = Robolectric.buildActivity(GraphActivity.class, intent).setup().get().getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(shown));
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // One curve each: blue for the first selected run, red for the second.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.BLUE));
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.RED));
    }

    @Test
    public void exportWritesOneSheetPerSelectedRun() throws Exception {
        selectBothAndChoose(R.id.action_export);
        // A single results_*.xls file in external storage holds both runs.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("results_.*\\.xls"));
        assertEquals(1, files.length);
        // The toast ends with the file's full path.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(files[0].getAbsolutePath()));
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(files[0]))) {
            assertEquals(2, workbook.getNumberOfSheets());
            // Sheets are named by run id.
            HSSFSheet sheet = workbook.getSheet(second + "");
            assertEquals("Date", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("Time, s", sheet.getRow(3).getCell(1).getStringCellValue());
            assertEquals("Speed, km/h", sheet.getRow(3).getCell(2).getStringCellValue());
            // Data rows start at index 4. The run's second point, 30 km/h, is at 0.1 s, and the
            // cells hold text.
            assertEquals("0.1", sheet.getRow(5).getCell(1).getStringCellValue());
            assertEquals("30", sheet.getRow(5).getCell(2).getStringCellValue());
            // Rows 0 to 3 come before the data, so three points end at row 6, seven rows in all.
            assertEquals(3 + 4, workbook.getSheet(first + "").getLastRowNum() + 1);
        }
    }
}
