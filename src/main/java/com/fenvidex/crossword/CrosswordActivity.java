package com.fenvidex.crossword;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The launcher and grid screen: opens puzzle "puzzleId" of pack "packId" (intent extras, 0 by
 * default) with its saved progress, and plays it on the crossword view.
 */
public class CrosswordActivity extends BaseCrosswordActivity
        implements GridListener, AdapterView.OnItemSelectedListener {

    static Puzzle puzzle;
    static CrosswordView crosswordView;
    /** The clue panel: above the grid in portrait, beside it in landscape. */
    static View panelView;
    static SmallKeyboard keyboardView;
    static boolean hardKeyboardPresent;
    static boolean hardKeyboardOpen;
    /** Set when the keyboard configuration changes, until the small keyboard follows it. */
    static boolean keyboardChangePending;
    static boolean keyboardShownInLandscape;
    private Spinner clueBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.crossword);
        readKeyboard(getResources().getConfiguration());
        packId = getIntent().getIntExtra("packId", 0);
        puzzleId = getIntent().getIntExtra("puzzleId", 0);
        puzzle = Puzzle.load(this, packId, puzzleId);
        panelView = findViewById(ViewIds.panel);
        keyboardView = findViewById(ViewIds.smallKeyboard);
        crosswordView = findViewById(ViewIds.crosswordView);
        keyboardView.listener = crosswordView;
        clueBar = findViewById(ViewIds.clueBar);
        clueBar.setAdapter(puzzle.clueBarAdapter);
        clueBar.setOnItemSelectedListener(this);
        crosswordView.setGridListener(this);
        crosswordView.setPuzzleId(puzzleId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
        applySettings();
        // Back from the clue list, the grid and the clue bar show the cursor's clue
        crosswordView.selectCurrentClue();
        crosswordView.scrollToSelection();
        crosswordView.centerOnSelection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        crosswordView.saveState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readKeyboard(newConfig);
        applySettings();
    }

    /** Hardware keys that no view used, as with the clue bar focused, go to the grid, as on the clue list. */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return crosswordView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /** Notes whether a hardware keyboard is there and open. */
    static void readKeyboard(final Configuration config) {
        hardKeyboardPresent = config.keyboard != Configuration.KEYBOARD_NOKEYS;
        hardKeyboardOpen = config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        keyboardChangePending = true;
    }

    static void showKeyboard() {
        if (!((BaseCrosswordActivity) keyboardView.getContext()).keyboardDisabled) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        keyboardChangePending = false;
    }

    static void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardChangePending = false;
    }

    /** The grid has its new size: any keyboard change has reached it. */
    static void onGridResized() {
        keyboardChangePending = false;
    }

    static void setClueText(final String text) {
        ((TextView) panelView.findViewById(ViewIds.clueText)).setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(MenuIds.crosswordMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == ViewIds.menuClues) {
            startActivity(new Intent(this, ClueActivity.class)
                    .putExtra("packId", packId)
                    .putExtra("puzzleId", puzzleId));
        } else if (itemId == ViewIds.menuReveal) {
            crosswordView.revealAll();
        } else if (itemId == ViewIds.menuNext || itemId == ViewIds.menuPrevious) {
            if (itemId == ViewIds.menuNext) {
                crosswordView.nextClue();
            } else {
                crosswordView.previousClue();
            }
            // Keeps the clue bar on the new clue
            crosswordView.scrollToSelection();
        } else if (itemId == ViewIds.menuSettings) {
            openSettings();
        } else if (itemId == ViewIds.menuHelp) {
            openHelp(1);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClueSelected(final int index, final String number, final boolean across) {
        final int position = across ? index : puzzle.acrossClues.length + index;
        puzzle.clueBarAdapter.selectedClue = (Clue) puzzle.clueBarAdapter.getItem(position);
        clueBar.setSelection(position);
        puzzle.clueBarAdapter.notifyDataSetChanged();
    }

    /** A clue chosen in the clue bar. */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Clue clue = (Clue) parent.getItemAtPosition(position);
        // The bar also reports the clue that onClueSelected put it on
        if (clue == puzzle.getCurrentClue()) {
            return;
        }
        crosswordView.selectClueByText(clue.direction.equals("ACROSS"), clue.number);
        setClueText(clue.text);
        puzzle.clueBarAdapter.selectedClue = clue;
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
