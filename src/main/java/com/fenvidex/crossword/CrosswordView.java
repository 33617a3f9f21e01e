package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ZoomButtonsController;

public class CrosswordView extends View implements View.OnClickListener, View.OnLongClickListener,
      ZoomButtonsController.OnZoomListener, KeyboardListener {

  CrosswordActivity activity;
  int gridPixelSize;

  // Bounds of the view
  static Rect gridRect;

  // Size of a cell in pixels at the current zoom
  int cellSize;

  /**
   * At scale 1.0 the whole grid fits the view; see computeCellSize.
   */
  float minZoom = 1.0f;
  float maxZoom = 3.0f;

  // Touch and zoom state
  ZoomState zoomState = new ZoomState(null, 0, 0, 0, 0, 0, 0, false, 1.0f);

  // Scroll offset of the grid in pixels.
  int offsetX = 0;
  int offsetY = 0;

  // The minimum on-screen offset that we can apply to the grid, ie the maximum
  // up/left we can move
  // it.
  int minOffsetX;
  int minOffsetY;

  // Device measurements
  protected int viewWidth;
  protected int viewHeight;

  // Touch position relative to the grid.
  float focusX;
  float focusY;

  // Point to keep fixed while zooming, relative to the grid offset.
  float dragX;
  float dragY;

  // The values of focusX and focusY the last time the clue was updated.
  float lastFocusX;
  float lastFocusY;

  // Clue box background
  Drawable clueBackground;
  private float clueTextSize;
  private float letterTextSize;

  Clue[] acrossClues;
  Clue[] downClues;

  PointF midpoint = new PointF();

  int lastTappedRow = -99;
  int lastTappedCol = -99;
  long lastTapTime = 0L;

  // UI controls, drag and zoom states
  ZoomButtonsController zoomControls;
  boolean dragging = false;
  boolean highlighting = false;
  private boolean moved = false;
  private float downX;
  private float downY;

  String currentClue = "";

  // Where the puzzle grid starts horizontally in screen pixels.
  private int gridLeft = 0;

  // Where the puzzle grid starts vertically in screen pixels.
  private int gridTop = 0;

  // Position of the view on screen
  int windowX, windowY;
  private float savedOffsetY;
  private float savedOffsetX;

  // Listener told when the selected clue changes.
  private GridListener gridListener = null;

  // True while wrong letters are being shown after revealAll().
  private boolean revealed = false;

  Puzzle grid;

  public CrosswordView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    activity = (CrosswordActivity) context;
    setFocusable(true);

    // Load resources and the clue box background
    final Resources res = getResources();
    resources = res;

    clueBackground = res.getDrawable(DrawableIds.clueBox);

    final PackageManager pm = this.getContext().getPackageManager();
    // Devices without multitouch get zoom buttons in place of pinch zoom.
    if (!pm.hasSystemFeature("android.hardware.touchscreen.multitouch")) {
      zoomControls = new ZoomButtonsController(this);
      zoomControls.setOnZoomListener(this);
    }
  }

  // Shows a simple message dialog with an OK button
  private void showMessage(final String message) {
    final AlertDialog.Builder alertbox = new AlertDialog.Builder(this.getContext());
    alertbox.setMessage(message).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
      }
    });
    alertbox.create().show();
  }

  /**
   * Determine the space between the first two fingers
   */
  private float pointerSpacing(final MotionEvent ev) {
    // With fewer than two pointers the spacing is 0.
    if (ev.getPointerCount() < 2) {
      return 0.0f;
    }
    final float x = ev.getX(0) - ev.getX(1);
    final float y = ev.getY(0) - ev.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  private int measureText(final Paint p, final String message) {
    final int size = message.length();
    final float[] widths = new float[size];
    p.getTextWidths(message, widths);
    // Each glyph width is truncated before summing, so the result can be a few pixels under the
    // true width. An empty string gives 0.
    int sum = 0;
    for (int i = 0; i < size; i++) {
      sum += (int) widths[i];
    }
    return sum;
  }

  public static Resources resources;

  /**
   * Zooms the puzzle by the specified ratio around the current focus or the
   * pinch midpoint.
   * 
   * @param ratio
   *          the factor to multiply the zoom level by
   */
  private void zoomBy(final MotionEvent ev, final float ratio) {
    // adjust zoom level
    zoomState.scale *= ratio;
    if (ev != null) {
      dragX = ev.getX() - offsetX;
      dragY = ev.getY() - offsetY;
    }

    // don't allow it too big
    if (zoomState.scale > maxZoom) {
      zoomState.scale = maxZoom;
    }

    // don't allow it too small
    if (zoomState.scale < minZoom) {
      zoomState.scale = minZoom;
    }

    // recompute various view properties given cell size / zoom level
    cellSize = computeCellSize();
    setFontSizes(cellSize);

    // figure out where to scroll to
    if (zoomState.pinching) {
      // This keeps the grid point under the pinch midpoint fixed. For example, with dragX 300,
      // midpoint 500 and ratio 1.1, offsetX becomes 500 - 330 = 170.
      offsetX = (int) (midpoint.x - ratio * dragX);
      offsetY = (int) (midpoint.y - ratio * dragY);
    } else {
      offsetX = (int) (focusX - ratio * dragX);
      offsetY = (int) (focusY - ratio * dragY);
    }

    // recompute bounds
    minOffsetX = viewWidth - grid.width * cellSize;
    minOffsetY = viewHeight - grid.height * cellSize;

    clampToBounds();

  }

  /**
   * Zooms by the specified ratio and centres the grid on the selected cell.
   * 
   * @param ratio
   *          the factor to multiply the zoom level by
   */
  private void zoomTo(final MotionEvent event, final float ratio) {
    // adjust zoom level
    zoomState.scale *= ratio;
    if (event != null) {
      dragX = event.getX() - offsetX;
      dragY = event.getY() - offsetY;
    }

    // don't allow it too big
    if (zoomState.scale > maxZoom) {
      zoomState.scale = maxZoom;
    }

    // don't allow it too small
    if (zoomState.scale < minZoom) {
      zoomState.scale = minZoom;
    }

    // recompute various view properties given cell size / zoom level
    setFontSizes(cellSize = computeCellSize());

    // figure out where to scroll to
    offsetX = (int) (focusX - zoomState.scale * dragX);
    offsetY = (int) (focusY - zoomState.scale * dragY);

    // recompute bounds
    minOffsetX = viewWidth - grid.width * cellSize;
    minOffsetY = viewHeight - grid.height * cellSize;

    // centerGrid overwrites the offsets computed above.
    centerGrid();
  }

  /**
   * Positions the current selected cell in the middle of the device view
   * 
   */
  private void centerGrid() {
    // This centres the selected cell. For example, col 7, a 144 px cell and a 1080 px width give
    // -1008 + 468 = -540, then the offset is clamped.
    offsetX = -(grid.selectedCol) * cellSize + (viewWidth - cellSize) / 2;
    offsetY = -(grid.selectedRow) * cellSize + (viewHeight - cellSize) / 2;
    clampToBounds();
  }

  private void drawClueBox(final Canvas canvas, final Paint paint, final int fontHeight) {
    // background
    final int clueBoxSize = 2 * cellSize;
    // The box is two cells square and sits 1.5 to 2.5 box heights above the touch, so the finger
    // does not cover it. For example, a 72 px cell gives a 144 px box from touchY-360 to
    // touchY-216, less statusBarHeight.
    int left = (int) (zoomState.touchX - clueBoxSize / 2);
    int top = (int) (zoomState.touchY - 2.5 * clueBoxSize - statusBarHeight);
    int right = (int) (zoomState.touchX + clueBoxSize / 2);
    int bottom = (int) (zoomState.touchY - 1.5 * clueBoxSize - statusBarHeight);

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Do we need to move the box down to keep it on screen?
      if (top < 0) {
        top = (int) (zoomState.touchY + clueBoxSize);
        bottom = (int) (zoomState.touchY + cellSize * 4);
      }
      // Take account of the width of the panel view
      left -= CrosswordActivity.panelView.getWidth();
      right -= CrosswordActivity.panelView.getWidth();
    } else {
      // Do we need to move the box down to avoid the panel view at the top?
      if (top < CrosswordActivity.panelView.getHeight()) {
        top = (int) (zoomState.touchY + clueBoxSize);
        bottom = (int) (zoomState.touchY + cellSize * 4);
      }
      focusY = zoomState.touchY - offsetY - gridTop - CrosswordActivity.panelView.getHeight();
      top -= CrosswordActivity.panelView.getHeight();
      bottom -= CrosswordActivity.panelView.getHeight();
    }
    clueBackground.setBounds(left, top, right, bottom);
    clueBackground.draw(canvas);

    // Load text and determine its placement
    final String message = grid.getClueNumber(grid.cursorCol, grid.cursorRow);
    if (message != null) {
      // Measure the clue number text
      final int messageWidth = measureText(paint, message);
      final int messageHeight = (int) (paint.getFontMetrics().top + paint.getFontMetrics().bottom);
      // Draw the clue number
      paint.setColor(resources.getColor(ColorIds.clueNumber));
      paint.setTextSize(2 * clueTextSize);
      final int diffX = messageWidth / 6;
      // messageHeight is normally negative, so diffY is positive and the number's baseline falls
      // below the box's top edge.
      final int diffY = -messageHeight * 7 / 6;
      canvas.drawText(message, left + diffX, top + diffY, paint);
    }

    // draw the label of the current cell
    paint.setTextSize(2 * letterTextSize);
    final int letterWidth = measureText(paint, currentClue);

    paint.setColor(resources.getColor(ColorIds.clueBoxShade));
    paint.setStyle(Paint.Style.FILL);

    paint.setColor(resources.getColor(ColorIds.clueBoxText));

    canvas.drawText(currentClue, left + (clueBoxSize - letterWidth) / 2, top + (clueBoxSize - 2 * fontHeight) / 2,
          paint);
  }

  private int snapColumn(int col, final float focusX) {
    // Taps on a black square are pushed to a neighbour by thirds. With a 72 px cell, a position
    // under 24 px into the cell snaps left and over 48 px snaps right. Columns stay within
    // 0..width-1.
    final float within = (focusX % cellSize);
    if (within < cellSize / 3 && col > 0) {
      // Snap to the cell on the left
      return col - 1;
    } else if (within > 2 * cellSize / 3 && col < grid.width - 1) {
      // Snap to the cell on the right
      return col + 1;
    } else {
      return col;
    }
  }

  private int snapRow(int row, final float focusY) {
    final float within = focusY % cellSize;
    if (within < cellSize / 3 && row > 0) {
      // Snap to the cell on the top
      return row - 1;
    } else if (within > 2 * cellSize / 3 && row < grid.height - 1) {
      // Snap to the cell on the bottom
      return row + 1;
    } else {
      return row;
    }
  }

  private void drawSelectedCell(final Canvas canvas, final Paint paint) {
    paint.setColor(resources.getColor(ColorIds.selectedCell));

    // The +1 and -1 keep the fill inside the grid lines.
    final int left = gridLeft + offsetX + grid.selectedCol * cellSize + 1;
    final int top = gridTop + offsetY + grid.selectedRow * cellSize + 1;

    canvas.drawRect(left, top, left + cellSize - 1, top + cellSize - 1, paint);
  }

  /**
   * Highlights the full length of the selected clue (across or down).
   * 
   * @return true if the selected cell is not a black square
   */
  private boolean drawClueHighlight(final Canvas canvas, final Paint paint) {
    // Use the last valid cell if the selection is on a black square
    final boolean highlightWhite = !grid.isBlack(grid.cursorCol, grid.cursorRow);
    // selectedCol and selectedRow only follow the cursor onto white cells in scrollToSelection, so
    // they hold the last white cell.
    final int tc = highlightWhite ? grid.cursorCol : grid.selectedCol;
    final int tr = highlightWhite ? grid.cursorRow : grid.selectedRow;
    final boolean acrossMode = grid.isAcross();

    // Draw the sequence of selected cells
    final int selectedClue = grid.getClueIndex(acrossMode, tc, tr);
    paint.setColor(resources.getColor(ColorIds.wordHighlight));

    if (acrossMode) {
      // Column 2 of the clue row is used only for its length, the number of cells to highlight.
      final String clue = grid.across[selectedClue][2];
      if (clue != null) {
        final int length = clue.length();
        int x = tc;
        // This walks left while cells belong to the same across clue. x ends one before the word's
        // first cell, or at -1 at the grid edge.
        while (x >= 0 && grid.clueIndex[x][tr][0] == selectedClue) {
          x--;
        }
        final int left = gridLeft + offsetX + 1 + (x + 1) * cellSize;
        final int top = gridTop + offsetY + 1 + tr * cellSize;
        canvas.drawRect(left, top, left + length * cellSize - 1, top + cellSize - 1, paint);
      }
    } else {
      final String clue = grid.down[selectedClue][2];
      if (clue != null) {
        final int length = clue.length();
        int y = tr;
        while (y >= 0 && grid.clueIndex[tc][y][1] == selectedClue) {
          y--;
        }
        // Drawing a down highlight also writes the clue number and text into the selection.
        grid.selection.clueNumber = grid.down[selectedClue][0];
        grid.selection.clueText = grid.down[selectedClue][1];

        final int left = gridLeft + offsetX + 1 + tc * cellSize;
        final int top = gridTop + offsetY + 1 + (y + 1) * cellSize;
        canvas.drawRect(left, top, left + cellSize - 1, top + length * cellSize - 1, paint);
      }
    }
    return highlightWhite;
  }

  public static boolean shouldPromptRating(final Context context) {
    // This always returns true, so only the preference checks below gate the prompt.
    return true;
  }

  // ensure that the offset of the view is in a valid range
  private void clampOffset() {
    // A selected cell scrolled off the left is brought back half a cell inside the edge. For
    // example, col 10 with a 144 px cell gives offsetX -1368.
    if (offsetX + grid.selectedCol * cellSize < 0) {
      offsetX = -(grid.selectedCol) * cellSize + cellSize / 2;
    }
    if (offsetX + grid.selectedCol * cellSize > viewWidth - cellSize) {
      offsetX = -(grid.selectedCol) * cellSize + (viewWidth - cellSize) - cellSize / 2;
    }
    if (offsetY + grid.selectedRow * cellSize < 0) {
      offsetY = -(grid.selectedRow) * cellSize + cellSize / 2;
    }
    if (offsetY + grid.selectedRow * cellSize > viewHeight - cellSize) {
      offsetY = -(grid.selectedRow) * cellSize + (viewHeight - cellSize) - cellSize / 2;
    }
    clampToBounds();
  }

  /**
   * Keeps the current offset within the range that leaves the grid on
   * screen.
   */
  private void clampToBounds() {
    if (offsetX < minOffsetX) {
      offsetX = minOffsetX;
    }
    // This check must come after the minOffsetX one. When the grid is narrower than the view,
    // minOffsetX is positive and the offset still ends at 0, so the grid keeps to its left/top
    // origin.
    if (offsetX > 0) {
      offsetX = 0;
    }
    if (offsetY < minOffsetY) {
      offsetY = minOffsetY;
    }
    if (offsetY > 0) {
      offsetY = 0;
    }
  }

  /**
   * Determine the mid-point of the first two pointers
   * 
   * @param point
   *          a {@link PointF} to store the result
   * @param event
   *          the motion event
   */
  private void computeMidpoint(final PointF point, final MotionEvent event) {
    if (event.getPointerCount() < 2) {
      // With fewer than two pointers the point keeps its previous value.
      return;
    }
    final float x = event.getX(0) + event.getX(1);
    final float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  // Update the current selection cell based on where the user touched the
  // screen.
  private void selectCellAt(final MotionEvent ev) {
    // Size of the grid at the current zoom
    gridPixelSize = grid.width * cellSize;

    // Work out where the grid starts on screen
    final int viewLeft = getLeft();
    final int viewTop = getTop();
    // Portrait at minimum zoom centres the grid, matching onDraw's layout.
    if (zoomState.scale == minZoom && Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
      gridLeft = windowX + (viewWidth - gridPixelSize) / 2;
      gridTop = windowY + (viewHeight - gridPixelSize) / 2;
    } else {
      gridLeft = windowX;
      gridTop = windowY;
    }
    // Save current state of the panning because we still might be panning
    // while dragging a letter
    zoomState.touchX = ev.getX() + windowX;
    zoomState.touchY = ev.getY() + windowY;
    // Keep offset saved for future use
    savedOffsetX = offsetX;
    savedOffsetY = offsetY;

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Take account of the panel view width
      focusX = zoomState.touchX - offsetX - gridLeft - CrosswordActivity.panelView.getWidth();
      focusY = zoomState.touchY - offsetY - gridTop;
    } else {
      focusX = zoomState.touchX - offsetX - gridLeft;
      focusY = zoomState.touchY - offsetY - gridTop;
    }
    highlighting = !(ev.getX() + windowX < offsetX + gridLeft + viewLeft) && !(ev.getX() + windowX > offsetX
          + gridLeft + viewLeft + gridPixelSize) && !(ev.getY() + windowY < offsetY + gridTop + viewTop - windowY)
          && !(ev.getY() + windowY > offsetY + gridTop + viewTop + gridPixelSize);
    if (highlighting) {
      // Positions past the last cell map to the last column or row. Negative positions are clamped
      // to 0 below.
      int newCol = (focusX / cellSize < grid.width ? (int) (focusX / cellSize) : grid.width - 1);
      int newRow = (focusY / cellSize < grid.height ? (int) (focusY / cellSize) : grid.height - 1);
      if (newCol < 0) {
        newCol = 0;
      }
      if (newRow < 0) {
        newRow = 0;
      }
      // Snap to a neighbouring cell when a black square was hit
      if (grid.isBlack(newCol, newRow)) {
        newCol = snapColumn(newCol, focusX);
        newRow = snapRow(newRow, focusY);
      }
      if (!grid.isBlack(newCol, newRow)) {
        grid.cursorCol = newCol;
        grid.cursorRow = newRow;
        grid.selectedCol = newCol;
        grid.selectedRow = newRow;
        grid.selection.moveTo(newCol, newRow);
      }
      // Cursor and selection always take the touched cell, even when it is still black. Only the
      // clue refresh is limited to white cells.
      grid.cursorCol = newCol;
      grid.cursorRow = newRow;
      grid.selectedCol = newCol;
      grid.selectedRow = newRow;
      grid.selection.moveTo(newCol, newRow);
      // If the cell isn't a black square, update the selected clue
      if (!grid.isBlack(newCol, newRow)) {
        scrollToSelection();
      }
    } else {
      postInvalidate();
    }
  }

  private void updateCurrentClue() {
    // Update the label displayed in the clue box
    currentClue = grid.getCellLabel(grid.cursorCol, grid.cursorRow);
    // A label of "0" after trimming suppresses the clue box in onDraw.
    currentClue = currentClue.trim();
    lastFocusX = focusX;
    lastFocusY = focusY;
  }

  private void loadPuzzle() {
    grid = CrosswordActivity.puzzle;
    buildClueLists();

    grid.prepare();
    setLongClickable(true);
    setOnLongClickListener(this);
    // -1 means no saved cursor, so the puzzle's start cell is used.
    if (grid.cursorCol == -1 || grid.cursorRow == -1) {
      grid.cursorCol = grid.startCol;
      grid.cursorRow = grid.startRow;
    }
    scrollToSelection();
  }

  private void showResultDialog(String message) {
    // Next puzzle id, or -2 at the end of the pack
    final int nextPuzzle = activity.findNextPuzzle();

    // -2 marks the end of the pack. Any other negative id offers only Cancel.
    if (nextPuzzle == -2) {
      if (Edition.isTrial(getContext().getApplicationInfo())) {
        message = "Congratulations!\n"
              + "Tap to buy the full game, or Cancel and press Back to play a new pack.";
      } else {
        message = getContext().getString(StringIds.packComplete);
      }
    }
    // Prompt to ask the users for a rating

    final Context context = getContext();
    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
          this.getContext());
    builder.setMessage(message).setCancelable(true)
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
              dialog.cancel();
              final SharedPreferences prefs = context
                    .getSharedPreferences("apprater", Context.MODE_PRIVATE);
              // Increment the number of puzzles the user has solved
              int puzzleSolvedCount = prefs.getInt(
                    "puzzleSolvedCount", 0);
              final SharedPreferences.Editor editor = prefs
                    .edit();
              // Solves are counted only while "dontshowagain" is true, which is the default when
              // unset.
              if (prefs.getBoolean("dontshowagain", true)) {
                puzzleSolvedCount++;
                editor
                      .putInt(
                            "puzzleSolvedCount",
                            puzzleSolvedCount);
                editor.apply();
                if (!shouldPromptRating(getContext())) {
                  return;
                }
                // Get preferences
                // determine if we need to show a rating
                // screen
                final boolean intervalPassed = RatingCriteria.isLaunchDue(prefs);
                final boolean usagePassed = RatingCriteria
                      .isCountDue(prefs);
                final boolean fedBackToUs = prefs
                      .getBoolean("fedBackToUs", false);
                final boolean ratingVisited = prefs
                      .getBoolean("ratingVisited", false);
                // A prompt needs more than two counted solves, no earlier visit or feedback, and
                // both interval and usage checks passed.
                if (puzzleSolvedCount > 2
                      && !ratingVisited
                      && !fedBackToUs
                      && intervalPassed
                      && usagePassed) {
                  // lastNagTime is stored before the prompt opens, so the interval check restarts
                  // even if the prompt is dismissed.
                  editor.putLong(
                        "lastNagTime",
                        System.currentTimeMillis());
                  editor.apply();
                  RatingPrompt.show(CrosswordView.this.getContext(),
                        editor, (Activity) context);
                }
              }
            }
          });

    // Offer the full game at the end of the pack, otherwise the next puzzle
    if (nextPuzzle == -2) {
      if (Edition.isTrial(activity.getApplicationInfo())) {
        builder.setPositiveButton("Buy full game", new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.cancel();
            activity.buyFullGame();
          }
        });
      }
    } else if (nextPuzzle >= 0) {
      builder.setPositiveButton("Next puzzle", new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int id) {
          dialog.cancel();
          activity.openPuzzle(nextPuzzle);
        }
      });
    }
    builder.create().show();
  }

  private void showSolvedDialog() {
    final String message = getContext().getString(StringIds.puzzleSolved);
    showResultDialog(message);
  }

  /**
   * Zooms out fully and shows the wrong letters.
   */
  public void revealAll() {
    // A ratio of 0 drives the scale below minZoom, so it is clamped to minZoom. At minZoom the
    // grid fits the view, so clampToBounds leaves both offsets at 0.
    zoomBy(null, 0.0f);
    revealed = true;
    postInvalidate();
  }

  /**
   * Shows the on-screen keyboard and returns its height
   * 
   * @param ev
   *          a motion event
   * @return the height in pixels
   */
  protected int getKeyboardHeight(final MotionEvent ev) {
    int keyboardHeight = 0;

    if (FeatureFlags.alwaysShowKeyboard) {
      // Always allow the keyboard
      CrosswordActivity.hardKeyboardPresent = false;
      CrosswordActivity.hardKeyboardOpen = false;
    }

    // In landscape the grid is zoomed to make up for the keyboard
    if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (CrosswordActivity.hardKeyboardPresent) {
        if (CrosswordActivity.hardKeyboardOpen) {
          return 0;
        } else {
          CrosswordActivity.showKeyboard();
          keyboardHeight = CrosswordActivity.keyboardView.getKeyboard().getHeight();
          // Zoom the grid to fill anything that hides beneath
          // the keyboard
          final float height = getHeight();
          // This scale makes the view height visible above the keyboard fill the view. For
          // example, height 1000 with a 400 px keyboard gives 1.667. The min and max clamp in
          // zoomTo bound any ratio, including a keyboard as tall as the view.
          pendingZoom = height / (height - keyboardHeight);
          // The zoom is applied in onSizeChanged, once the view has its new size.
          zoomPending = true;
        }
      } else {
        CrosswordActivity.showKeyboard();
        keyboardHeight = CrosswordActivity.keyboardView.getKeyboard().getHeight();
        // Zoom the grid to fill anything that hides beneath the
        // keyboard
        final float height = getHeight();
        pendingZoom = height / (height - keyboardHeight);
        zoomPending = true;
      }
    } else {
      CrosswordActivity.showKeyboard();
      keyboardHeight = CrosswordActivity.keyboardView.getKeyboard().getHeight();
    }
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
          && CrosswordActivity.keyboardView.getVisibility() == View.VISIBLE) {
      CrosswordActivity.keyboardShownInLandscape = true;
    } else {
      CrosswordActivity.keyboardShownInLandscape = false;
    }
    return keyboardHeight;
  }

  private float pendingZoom = 1;
  private boolean zoomPending;

  /**
   * Clears the reveal status of the puzzle and updates the display.
   */
  public void clearReveal() {
    if (revealed) {
      revealed = false;
      postInvalidate();
    }
  }

  /**
   * Hides the on-screen keyboard and zooms the grid back out.
   * 
   * @param ev
   *          a motion event
   * @return always zero
   */
  protected int resetKeyboardOnTap(final MotionEvent ev) {
    CrosswordActivity.hideKeyboard();
    // A ratio of 0 zooms fully out to minZoom.
    pendingZoom = 0;
    zoomBy(ev, 0.0f);
    CrosswordActivity.keyboardShownInLandscape = false;
    return 0;
  }

  /**
   * Method that responds to user keystrokes
   * 
   * @param unicodeChar
   *          the character that was pressed
   * @param keyCode
   *          an integer representing the keycode for that character
   */
  @Override
  public void onKeyInput(char unicodeChar, final int keyCode) {
    if (!grid.isBlack(grid.cursorCol, grid.cursorRow)) {

      // Handle delete and space:
      if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE) {
        // Clear the current cell
        grid.selection.setLetter('.');
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
          if (!FeatureFlags.keepCursorOnSpace) {
            // Advance the cursor
            grid.selection.advance(true, false);
          }
        } else {
          // Delete leaves the cursor in place at the word boundary for the current direction, i.e.
          // an across boundary when across, a down boundary when down.
          if (!grid.selection.across || grid.selection.isAcrossBoundary()) {
            if (grid.selection.across || grid.selection.isDownBoundary()) {
              // At the edge of the word: don't move
              grid.update();
              clampOffset();
              postInvalidate();
              return;
            }
          }
          if (!FeatureFlags.keepCursorOnDelete) {
            grid.selection.retreat();
          }
        }
        grid.update();
        clampOffset();
        postInvalidate();
        return;
      }

      // Get letters before and after change (for solved check later on)
      final boolean beforeFilled = grid.selection.isWordFilled();
      final boolean beforeAllFilled = grid.selection.isAllFilled();

      // Insert character into grid
      final char upperCaseChar = Character.isLetter(unicodeChar) ? Character.toUpperCase(unicodeChar) : unicodeChar;

      // Only letters are upper-cased; other characters are stored unchanged.
      grid.selection.setLetter(upperCaseChar);

      // This is read before advance moves the selection.
      final boolean afterAllFilled = grid.selection.isAllFilled();
      // Move the cursor
      final boolean moved = grid.selection.advance(false, beforeFilled);

      final boolean afterFilled = grid.selection.isWordFilled();

      if (FeatureFlags.autoNextClue) {
        if (!beforeFilled) {
          if ((moved && afterFilled)
                || (FeatureFlags.nextClueWhenFilled && grid.isClueFilled(grid.selection.across))) {
            if (FeatureFlags.nextClueWhenFilled || afterAllFilled) {
              // Word finished: move to the next clue
              grid.nextClue();
              CrosswordActivity.setClueText(grid.getCurrentClue().text);
            }
          }
        } else {
          if (beforeAllFilled) {
            if ((FeatureFlags.nextClueWhenFilled && afterFilled)) {
              grid.nextClue();
              CrosswordActivity.setClueText(grid.getCurrentClue().text);
            } else if (moved && afterFilled) {
              grid.nextClue();
              CrosswordActivity.setClueText(grid.getCurrentClue().text);
            }
          }
        }
      }

      clearReveal();
      grid.update();

      if (moved) {
        scrollToSelection();
      }
      clampOffset();
      // Check if solved
      if (grid.isSolved()) {
        showSolvedDialog();
      }
      postInvalidate();
    }
  }

  @Override
  protected void onDraw(final Canvas c) {
    // firstDraw is static, so only the first draw of any instance in the process scrolls to the
    // selection.
    if (firstDraw) {
      firstDraw = false;
      scrollToSelection();
    }
    // Size of the grid at the current zoom
    gridPixelSize = grid.width * cellSize;
    // Start of grid in pixels; centred in portrait
    gridLeft = 0;
    gridTop = 0;
    if (Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

      // The grid is centred only in portrait, and only on an axis where it is smaller than the
      // view.
      if (viewWidth > gridPixelSize) {
        gridLeft = (viewWidth - gridPixelSize) / 2;
      }
      if (viewHeight > gridPixelSize) {
        gridTop = (viewHeight - gridPixelSize) / 2;
      }
    }

    final Paint p = new Paint();
    p.setAntiAlias(false);

    // Grid background
    p.setColor(resources.getColor(ColorIds.gridBackground));
    c.drawRect(gridLeft, gridTop, gridLeft + gridPixelSize, gridTop + gridPixelSize, p);

    // Current Clue highlighting
    if (!grid.isBlack(grid.cursorCol, grid.cursorRow)) {
      drawClueHighlight(c, p);
      drawSelectedCell(c, p);
    }

    // Grid lines
    p.setColor(resources.getColor(ColorIds.gridLine));
    for (int x = 0; x < grid.width + 1; x++) {
      c.drawLine(gridLeft + offsetX + x * cellSize, gridTop + offsetY, gridLeft + offsetX + x * cellSize, gridTop
            + offsetY + grid.height * cellSize, p);
    }
    for (int y = 0; y < grid.height + 1; y++) {
      c.drawLine(gridLeft + offsetX, gridTop + offsetY + y * cellSize, gridLeft + offsetX + grid.width * cellSize,
            gridTop + offsetY + y * cellSize, p);
    }

    // Black squares
    p.setColor(resources.getColor(ColorIds.blackSquare));
    for (int x = 0; x < grid.width; x++) {
      for (int y = 0; y < grid.height; y++) {
        // The solution string holds the rows one after another, each grid.width long.
        final char solutionChar = grid.solution.charAt(y * grid.width + x);
        // Cells marked '.' are black squares
        int left = gridLeft + offsetX + x * cellSize;
        int top = gridTop + offsetY + y * cellSize;
        int right = left + cellSize;
        int bottom = top + cellSize;
        if (solutionChar == '.') {
          c.drawRect(left, top, right, bottom, p);
        }
      }
    }
    p.setAntiAlias(true);

    // Wrong letters and cell numbering
    p.setColor(resources.getColor(ColorIds.clueNumber));
    p.setTextSize(clueTextSize);
    final int clueHeight = (int) (p.getFontMetrics().top + p.getFontMetrics().bottom);
    for (int row = 0; row < grid.height; row++) {
      for (int col = 0; col < grid.width; col++) {

        final char solutionChar = grid.solution.charAt(row * grid.width + col);
        // A cell counts as wrong only when both the solution and the entry hold a letter, i.e.
        // neither is '.' and the entry is not ' ', and the two differ.
        final char fill = grid.entries[col][row];

        // If the letter at this position is different from the solution,
        // indicate this with a coloured square.
        if ((FeatureFlags.showErrors || revealed) && solutionChar != '.' && fill != '.' && fill != ' '
              && solutionChar != fill) {
          int left = gridLeft + offsetX + col * cellSize + 1;
          int top = gridTop + offsetY + row * cellSize + 1;
          int right = left + cellSize - 1;
          int bottom = top + cellSize - 1;
          if (col == grid.cursorCol && row == grid.cursorRow) {
            // Draw a smaller square on the cursor cell
            left += cellSize / 8;
            top += cellSize / 8;
            right -= cellSize / 8;
            bottom -= cellSize / 8;
            p.setColor(resources.getColor(ColorIds.wrongCell));
            c.drawRect(left, top, right, bottom, p);
          } else {
            p.setColor(resources.getColor(ColorIds.wrongCell));
            c.drawRect(left, top, right, bottom, p);
          }
        }

        // Clue numbering
        p.setColor(resources.getColor(ColorIds.clueNumber));
        final String text = grid.getClueNumber(col, row);
        if (text != null) {
          final int left = gridLeft + offsetX + col * cellSize + 2;
          final int top = gridTop + offsetY + row * cellSize + 3;
          // Font metric top is negative, so clueHeight is normally negative. Subtracting it moves
          // the baseline down so the number sits inside the cell's top-left corner.
          c.drawText(text, left, top - clueHeight, p);
        }
      }
    }

    // Filled letters
    p.setColor(resources.getColor(ColorIds.letter));
    p.setTextSize(letterTextSize);
    final int fontHeight = (int) (p.getFontMetrics().top + p.getFontMetrics().bottom);
    for (int y = 0; y < grid.height; y++) {
      for (int x = 0; x < grid.width; x++) {
        final char fill = grid.entries[x][y];
        if (fill != '.') {
          final float[] widths = new float[1];
          final String s = fill + "";
          p.getTextWidths(s, widths);
          final int fontWidth = (int) widths[0];
          final char solutionChar = grid.solution.charAt(y * grid.width + x);
          if ((FeatureFlags.showErrors || revealed) && solutionChar != '.' && fill != '.'
                && fill != ' ' && solutionChar != fill) {
            p.setColor(resources.getColor(ColorIds.wrongLetter));
            // fontHeight is negative, so the baseline lands below the cell middle. For example, a
            // 72 px cell with fontHeight -40 puts the baseline 56 px down.
            c.drawText(s, gridLeft + offsetX + x * cellSize + (cellSize - fontWidth)
                  / 2, gridTop + offsetY + y * cellSize + (cellSize - fontHeight) / 2,
                  p);
            // The default letter colour is restored so later cells are not drawn in the
            // wrong-letter colour.
            p.setColor(resources.getColor(ColorIds.letter));
          } else {
            c.drawText(s, gridLeft + offsetX + x * cellSize + (cellSize - fontWidth)
                  / 2, gridTop + offsetY + y * cellSize + (cellSize - fontHeight) / 2,
                  p);
          }
        }
      }
    }

    // Draw the border last, over the selection.
    p.setColor(resources.getColor(ColorIds.gridBorder));
    p.setStyle(Paint.Style.STROKE);
    c.drawRect(offsetX + gridLeft, offsetY + gridTop, offsetX + gridLeft + gridPixelSize, offsetY + gridTop
          + gridPixelSize, p);

    // The fill style must be restored before drawClueBox, which relies on the paint state left
    // here.
    p.setStyle(Paint.Style.FILL);
    // The magnifier box only shows while a finger is selecting at minimum zoom, never during a
    // pinch.
    if (highlighting && !currentClue.equals("0") && zoomState.scale == minZoom
          && !zoomState.pinching) {
      drawClueBox(c, p, fontHeight);
    }

    if (!FeatureFlags.previewNoticeShown && FeatureFlags.isPreview) {
      if (Edition.platform.equals("bb")) {
        showMessage(getContext().getString(StringIds.previewNoticeBb));
      } else {
        showMessage(getContext().getString(StringIds.previewNotice));
      }
      // The static flag limits the notice to once per process. Without it, a dialog would open on
      // every frame.
      FeatureFlags.previewNoticeShown = true;
    }

  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_SPACE
          || keyCode == KeyEvent.KEYCODE_DEL) {
      // Unlike onKeyInput, this path retreats without checking FeatureFlags.keepCursorOnDelete,
      // but it also stays put at the word boundary.
      grid.selection.setLetter('.');
      if (keyCode == KeyEvent.KEYCODE_SPACE) {
        if (!FeatureFlags.keepCursorOnSpace) {
          // Advance the cursor
          grid.selection.advance(true, false);
        }
      } else if (!grid.selection.across || grid.selection.isAcrossBoundary()) {
        if (!grid.selection.across && !grid.selection.isDownBoundary()) {
          grid.selection.retreat();
        }
      } else {
        grid.selection.retreat();
      }
      grid.update();
      clampOffset();
      postInvalidate();
      return true;
    }

    if (keyCode == KeyEvent.KEYCODE_BACK
          && event.getRepeatCount() == 0) {
      activity.onBackPressed();
      return true;
    }

    // Map the key to a letter
    final char keyChar = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getDisplayLabel(
          keyCode);
    // Space and delete are handled above, and letters go through onKeyInput. Anything else falls
    // through to the arrow keys.
    if (Character.isLetter(keyChar)) {
      this.onKeyInput(keyChar, keyCode);
      return true;
    }

    // Handle arrow keys
    switch (event.getKeyCode()) {
    case KeyEvent.KEYCODE_DPAD_UP:
      // When direction can change, an arrow across the current direction switches direction
      // instead of moving.
      if (!grid.canChangeDirection() || !grid.selection.across) {
        grid.selection.moveUp();
      } else {
        // Switch to down direction.
        grid.selection.across = !grid.selection.across;
      }
      break;
    case KeyEvent.KEYCODE_DPAD_DOWN:
      if (!grid.canChangeDirection() || !grid.selection.across) {
        // Move down
        grid.selection.moveDown(false, true);
      } else {
        // Switch to down direction.
        grid.selection.across = !grid.selection.across;
      }
      break;
    case KeyEvent.KEYCODE_DPAD_LEFT:
      if (!grid.canChangeDirection() || grid.selection.across) {
        // move left in the grid
        grid.selection.moveLeft();
      } else {
        // Switch to across direction.
        grid.selection.across = !grid.selection.across;
      }
      break;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      if (!grid.canChangeDirection() || grid.selection.across) {
        grid.selection.moveRight(false, true);
      } else {
        // Switch to across direction.
        grid.selection.across = !grid.selection.across;
      }
      break;
    default:
      return super.onKeyDown(keyCode, event);
    }

    grid.update();
    clampOffset();
    // The clue is only re-announced when a listener is set.
    if (gridListener != null) {
      // Update the selected clue
      scrollToSelection();
    }
    postInvalidate();
    return true;
  }

  public static boolean firstDraw = true;
  int statusBarHeight;

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    CrosswordActivity.onGridResized();

    // Note where the view is on screen
    final int[] locations = { 0, 0 };
    getLocationOnScreen(locations);
    windowY = locations[1];
    windowX = locations[0];
    if (FeatureFlags.useStatusBarOffset) {
      final Rect rectangle = new Rect();
      final Window window = ((Activity) getContext()).getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
      // The top of the visible display frame is taken as the status bar height, and drawClueBox
      // subtracts it.
      statusBarHeight = rectangle.top;
    } else {
      statusBarHeight = 0;
    }
    // Amazon model check; nothing depends on its result
    if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
      final String model = Build.MODEL;
      if (!model.equalsIgnoreCase("KFTT") && !model.equalsIgnoreCase("KFOT")
            && !model.equalsIgnoreCase("KFJWA")) {
        model.equalsIgnoreCase("KFJWI");
      }
    }

    // These must be set before zoomTo, because computeCellSize and the offset bounds read them.
    viewWidth = w;
    viewHeight = h;
    // Is a zoom pending due to the on-screen keyboard having just
    // appeared
    if (zoomPending) {
      zoomTo(null, pendingZoom);
      zoomPending = false;
    }
    gridRect = new Rect(0, 0, w, h);
    zoomState.bounds = new Rect(zoomState.left,
          zoomState.top, viewWidth, viewHeight);

    cellSize = computeCellSize();
    setFontSizes(cellSize);

    super.onSizeChanged(w, h, oldw, oldh);
  }

  /** True while the puzzle's progress is saved; a change to the grid clears it. */
  static boolean stateSaved;

  /**
   * Saves the puzzle's letters and cursor (PuzzleStore), with a copy in the cache folder.
   */
  public void saveState() {
    final PuzzleStore store = new PuzzleStore(getContext());
    store.save(getContext(), grid);
    store.close();
    PuzzleCache.write(grid, getContext().getCacheDir());
    stateSaved = true;
  }

  public Selection getSelection() {
    return grid.selection;
  }

  /**
   * Determines the size of a cell at the current zoom
   * 
   * @return pixels
   */
  protected int computeCellSize() {
    // Integer division happens before the float conversion, so 1000 px over 15 columns gives 66,
    // not 66.67. A zero width or height throws ArithmeticException. Using the smaller axis makes
    // the whole grid fit the view at scale 1.0, e.g. a 1080x1500 view with a 15x15 grid gives a 72
    // px cell, or 144 px at scale 2.
    final float xf = viewWidth / grid.width;
    final float yf = viewHeight / grid.height;

    if (xf < yf) {
      return (int) (xf * zoomState.scale);
    } else {
      return (int) (yf * zoomState.scale);
    }
  }

  public void buildClueLists() {
    acrossClues = new Clue[grid.across.length];
    downClues = new Clue[grid.down.length];
    for (int x = 0; x < grid.across.length; x++) {
      // Indexes match grid.across and grid.down, so a clue index also selects the Clue here.
      final Clue clue = new Clue("ACROSS", grid.across[x][0],
            grid.across[x][1], "");
      acrossClues[x] = clue;
    }

    for (int x = 0; x < grid.down.length; x++) {
      final Clue clue = new Clue("DOWN", grid.down[x][0], grid.down[x][1],
            "");
      downClues[x] = clue;
    }
  }

  protected void setFontSizes(final int cellSize) {
    // Both sizes scale with the cell, e.g. a 72 px cell gives 21.6 px clue numbers and 57.6 px
    // letters.
    clueTextSize = 0.3f * cellSize;
    letterTextSize = cellSize * 0.8f;
  }

  public void setGridListener(final GridListener l) {
    gridListener = l;
  }

  public void setPuzzleId(final int id) {
    loadPuzzle();
  }

  /**
   * Returns true only when the cursor is on a white cell and its clue was found. An index outside
   * the clue arrays returns false, and the listener is not told.
   */
  public boolean scrollToSelection() {
    boolean onWhiteCell = false;
    try {
      // Selection follows the cursor only onto white cells, so it keeps the last white cell
      // otherwise.
      if (!grid.isBlack(grid.cursorCol,
            grid.cursorRow)) {
        // If in a white cell, move the cursor there.
        onWhiteCell = true;

        grid.selectedCol = grid.cursorCol;
        grid.selectedRow = grid.cursorRow;

      }

      final int index;
      final String number;
      if (grid.isAcross()) {
        index = grid.clueIndex[grid.cursorCol][grid.cursorRow][0];
        number = grid.across[index][0];
        CrosswordActivity.setClueText(grid.across[index][1]);
      } else {
        index = grid.clueIndex[grid.cursorCol][grid.cursorRow][1];
        number = grid.down[index][0];
        CrosswordActivity.setClueText(grid.down[index][1]);
      }

      if (gridListener != null) {
        gridListener.onClueSelected(index, number, grid.selection.across);
      }

    } catch (final ArrayIndexOutOfBoundsException e) {
      // No clue at the selected cell
      return false;
    }
    return onWhiteCell;
  }

  /**
   * This moves to the next clue and shows its text.
   */
  public void nextClue() {
    grid.nextClue();
    CrosswordActivity.setClueText(grid.getCurrentClue().text);
    // Check if the cell is visible
    clampOffset();
    postInvalidate();
  }

  public void previousClue() {
    grid.previousClue();
    CrosswordActivity.setClueText(grid.getCurrentClue().text);
    // Check if the cell is visible
    clampOffset();
    postInvalidate();
  }

  public void selectClueByText(final boolean across, final String clueText) {
    if (across) {
      for (int x = 0; x < grid.across.length; x++) {
        // Matching is by the clue's column 0 entry, not its text, and the first match wins. With
        // no match the selection is unchanged.
        if (grid.across[x][0].equals(clueText)) {
          grid.selection.selectClue(true, x);
          break;
        }
      }
    } else {
      for (int x = 0; x < grid.down.length; x++) {
        if (grid.down[x][0].equals(clueText)) {
          grid.selection.selectClue(false, x);
          break;
        }
      }
    }
    // The grid is updated and redrawn even when no clue matched.
    grid.update();
    postInvalidate();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    clearReveal();
    final long now = System.currentTimeMillis();

    final int action = ev.getAction();
    // The mask strips the pointer index, so second-finger down and up events match
    // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
    int actionCode = action & MotionEvent.ACTION_MASK;
    switch (actionCode) {
    case MotionEvent.ACTION_DOWN:
      dragging = false;
      downX = ev.getX() + windowX;
      downY = ev.getY() + windowY;
      selectCellAt(ev);
      updateCurrentClue();
      postInvalidate();
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      if (ev.getPointerCount() >= 2) {
        zoomState.pinching = true;
        zoomState.pinchDistance =
              pointerSpacing(ev);
        computeMidpoint(midpoint, ev);
        // Compute the delta from the corner of the grid.
        dragX = midpoint.x - offsetX;
        dragY = midpoint.y - offsetY;
      }
      break;
    case MotionEvent.ACTION_POINTER_UP:
      zoomState.pinchReleased = true;
      zoomState.pinching = false;
      break;
    case MotionEvent.ACTION_UP:
      if (zoomControls != null) {
        zoomControls.setVisible(true);
      }
      highlighting = false;
      zoomState.pinchReleased = false;
      // Show the keyboard in landscape if it is hidden
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
            && (CrosswordActivity.keyboardView.getVisibility() == View.GONE || FeatureFlags.alwaysShowKeyboard)) {
        getKeyboardHeight(ev);
      }

      // Take account of potential single tapping to change cursor
      // direction.
      if (grid.canChangeDirection()) {
        // Tapping the same cell twice without moving flips the entry direction. The -99 start
        // values mean the first tap never matches.
        if (!moved
              && lastTappedCol == grid.cursorCol
              && lastTappedRow == grid.cursorRow) {
          grid.selection.across =
                !grid.selection.across;
        }
        scrollToSelection();
      }
      lastTappedCol =
            grid.cursorCol;
      lastTappedRow =
            grid.cursorRow;
      dragging = false;

      moved = false;
      postInvalidate();
      break;
    case MotionEvent.ACTION_MOVE:
      // After one finger of a pinch lifts, moves are ignored until ACTION_UP clears the flag.
      // Without this, the remaining finger would pan or reselect cells.
      if (zoomState.pinchReleased) {
        break;
      } else if (now - lastTapTime <= 100) {
        break;
      }

      if (zoomState.pinching) {
        computeMidpoint(midpoint, ev);
        dragX = midpoint.x - offsetX - gridLeft;
        dragY = midpoint.y - offsetY - gridTop;
        final float newDist = pointerSpacing(ev);
        // pinchDistance is replaced after every move, so this ratio is the change since the last
        // move, not since the pinch began.
        final float ratio = newDist / zoomState.pinchDistance;

        // Changes within 1% are ignored, so small finger jitter does not rescale and redraw the
        // grid.
        if (ratio > 1.01f || ratio < 0.99f) {

          // A step that would pass maxZoom is skipped, not clamped. Zooming out past minZoom is
          // clamped inside zoomBy.
          if (zoomState.scale * ratio < maxZoom) {
            zoomBy(null, ratio);
            postInvalidate();
          }
        }
        zoomState.pinchDistance = newDist;
      } else {
        // Note if moved from the original position in order to avoid
        // treating this as a second tap.
        if (Math.abs(downX - (ev.getX() + windowX)) > cellSize
              || Math.abs(downY - (ev.getY() + windowY)) > cellSize) {
          // Only travel of more than one cell in either axis since ACTION_DOWN counts as a move.
          // Smaller travel still allows a repeat tap to flip direction.
          moved = true;
        }
        if (zoomState.scale == minZoom) {
          // At minimum zoom, dragging moves the selection
          selectCellAt(ev);
          updateCurrentClue();
          postInvalidate();
        } else {
          // Pan the puzzle when zoomed in
          dragging = true;
          zoomState.panX = ev.getX() + windowX - zoomState.touchX;
          zoomState.panY = ev.getY() + windowY - zoomState.touchY;
          // The pan is the finger's travel since ACTION_DOWN, added to the offset saved in
          // selectCellAt. It is not cumulative across moves.
          offsetX = (int) (savedOffsetX + zoomState.panX);
          offsetY = (int) (savedOffsetY + zoomState.panY);
          clampToBounds();
          postInvalidate();
        }
      }
      break;
    }
    return true;
  }

  public void onClick(final View v) {

  }

  public boolean onLongClick(final View v) {
    return false;

  }

  public void onZoom(final boolean zoomIn) {

    if (!zoomIn) {
      // The two factors are reciprocal, so zooming in then out returns to the same scale unless
      // clamped. For example, 1 → 1.5 → 2.25 → 3 (clamped).
      zoomBy(null, 0.6666667f);
    } else {
      zoomBy(null, 1.5f);
    }
    postInvalidate();
  }

  public void onVisibilityChanged(final boolean visible) {
  }

  public void centerOnSelection() {
    // This puts the selected cell at the top-left, then the offset is clamped so the grid stays on
    // screen.
    offsetX = -grid.selectedCol * cellSize;
    offsetY = -grid.selectedRow * cellSize;
    clampToBounds();
  }

  public void selectCurrentClue() {
    if (grid.isBlack(grid.cursorCol, grid.cursorRow)) {
      return;
    }
    int index;
    if (grid.selection.across) {
      // Across case.
      index = grid.clueIndex[grid.cursorCol][grid.cursorRow][0];
      CrosswordActivity.setClueText(grid.across[index][1]);
    } else {
      index = grid.clueIndex[grid.cursorCol][grid.cursorRow][1];
      CrosswordActivity.setClueText(grid.down[index][1]);
    }

    // Move the selection to the cursor cell of the activity's puzzle
    final Puzzle current = CrosswordActivity.puzzle;
    // This acts on the activity's static puzzle, which loadPuzzle also assigned to grid.
    current.selectedCol = current.cursorCol;
    current.selectedRow = current.cursorRow;
    current.selection.moveTo(current.selectedCol,
          current.selectedRow);
  }

}
