/*
 * Lists the saved measurements in a RecyclerView bound to a database cursor, with sizes scaled
 * from 720x1280 to the real screen. Plain clicks do nothing until a long press starts the action
 * mode; after that, clicks toggle rows, and emptying the selection ends the mode. An action reads
 * the selected ids, then graphs them in GraphActivity, exports them, or deletes them and rebinds a
 * fresh cursor. Every action ends the mode, which clears the selection.
 */
package ru.welvedor.acceleration.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.welvedor.acceleration.DB;
import ru.welvedor.acceleration.DBImpl;
import ru.welvedor.acceleration.Export;
import ru.welvedor.acceleration.R;
import ru.welvedor.acceleration.adapter.ResultsCursorAdapter;
import ru.welvedor.acceleration.adapter.ResultsCursorAdapterImpl;

/**
 * The saved results, newest first. A long press selects a row and shows the actions for the
 * selected rows: graph, export and delete.
 */
public class ResultsActivity extends ActionBarActivity implements ActionMode.Callback,
        ResultsCursorAdapterImpl.ViewHolder.MyOnItemClickListener {
    private DB db;
    private ResultsCursorAdapter adapter;
    private RecyclerView recyclerView;
    private ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened once here and closed in onDestroy.
        db = new DBImpl(this);
        db.open();
        // Sizes are tuned for 720x1280 and scaled to the real screen, as in GraphActivity.
        Point sizeScreen = new Point();
        getWindowManager().getDefaultDisplay().getSize(sizeScreen);
        ResultsCursorAdapterImpl resultsAdapter = new ResultsCursorAdapterImpl(this, db.getAllMeasurement(),
                sizeScreen.x / 720f, sizeScreen.y / 1280f);
        resultsAdapter.setOnItemClickListener(this);
        adapter = resultsAdapter;
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(resultsAdapter);
        setContentView(recyclerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's cursor is taken out and closed before the database it came from.
        adapter.swapCursor(null).close();
        db.close();
    }

    @Override
    public void onClick(View view) {
        if (actionMode != null) {
            // Outside action mode, a plain click does nothing.
            toggle(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
        }
        // A long press only adds its row; on a row that is already selected, it leaves the
        // selection as is.
        if (!adapter.getSelectedPositions().contains(recyclerView.getChildAdapterPosition(view))) {
            toggle(view);
        }
        return true;
    }

    private void toggle(View view) {
        adapter.toggleSelection(recyclerView.getChildAdapterPosition(view));
        if (adapter.getSelectedItemCount() == 0) {
            // Finishing leads to onDestroyActionMode, which clears the selection and resets
            // actionMode to null.
            actionMode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getMenuInflater().inflate(R.menu.menu_results, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu inflated in onCreateActionMode is never changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        long[] ids = adapter.getSelectedIds();
        switch (item.getItemId()) {
            case R.id.action_graph:
                // GraphActivity receives the ids as a long array extra.
                startActivity(new Intent(this, GraphActivity.class).putExtra("LIST_SELECTED_ID", ids));
                break;
            case R.id.action_export:
                new Export(this, ids);
                break;
            case R.id.action_delete:
                for (long id : ids) {
                    db.removeMeasurement(id);
                }
                // After the rows are removed, a new query replaces the list's cursor and the old
                // one is closed.
                adapter.swapCursor(db.getAllMeasurement()).close();
                break;
        }
        // Every action ends the mode, so the selection is cleared after graph and export too.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelections();
        // Null lets the next long press start a new action mode.
        actionMode = null;
    }
}
