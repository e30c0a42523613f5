/*
 * Keeps a paged, multi-user note canvas in step with drawing and image commands, whether they come
 * from local input or from replayed or live PlayCmd records. One page index names the same page in
 * four parallel lists: strokes, per-user undo stacks, per-user redo stacks and image ids. Each
 * user also has a current page and a BrushTool. applyCmd sends each command to the stroke, image,
 * undo/redo or paging methods. These update the bookkeeping first and change the views in
 * noteGroup only when the acting user's page is the one displayed. Actions recorded here go
 * through addStroke, which empties that user's redo stack for the page.
 */
package com.seldato.book.video.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.seldato.book.R;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.BitmapCompressor;
import com.seldato.book.utils.StringUtil;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.callback.PlayListener;
import com.seldato.book.video.cmd.CmdRecorder;
import com.seldato.book.video.draw.BrushTool;
import com.seldato.book.video.draw.StrokeData;
import com.seldato.book.video.draw.VoiceRecorder;
import com.seldato.book.video.ui.LNoteGroup;
import com.seldato.book.video.ui.NoteImage;
import com.seldato.book.video.ui.NotePath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteOperator {
    /**
     * Read only when paging a live session: when true, leaving a page does not save a snapshot.
     */
    private boolean readOnly = false;
    /**
     * Set from the t value of an "end" command and not otherwise changed here.
     */
    public long endTime;
    /**
     * The page currently shown in noteGroup. Each user's own page is kept separately in
     * pageIndexes, and isActivePage compares the two.
     */
    private int pageIndex;
    private int mode;
    /**
     * Page index to the JPEG path saved by takeSnapshot. createPage puts a null entry, so a page
     * without a snapshot still has a key.
     */
    private Map<Integer, String> pageSnapshots = new HashMap<>();
    private Context context;
    private CmdRecorder cmdRecorder;
    private VoiceRecorder voiceRecorder;
    /**
     * One brush per user id, created lazily by ensureBrushTool. getBrushTool returns null for an
     * id not yet added.
     */
    private Map<String, BrushTool> brushTools = new HashMap<>();
    private LNoteGroup noteGroup;
    private LinearLayout toolLayout;
    private PlayListener listener;
    /**
     * Each user's current page. getUserPageIndex stores 0 for an unknown user, so a newcomer
     * starts on the first page.
     */
    private Map<String, Integer> pageIndexes = new HashMap<>();
    /**
     * All images across all pages, keyed by mid. imageIds records which mids belong to which page.
     */
    private Map<String, NoteImage> imageMap = new HashMap<>();
    private List<List<String>> imageIds = new ArrayList<>();
    /**
     * Strokes of all users per page, in the order added; redrawPage replays these into the
     * NotePath. Image history entries land here too, because updateUndo adds every entry to both
     * this list and the undo stack.
     */
    private List<List<StrokeData>> pageNotes = new ArrayList<>();
    /**
     * Per page, a map from user id to that user's undo stack, so undo reverts only the caller's
     * own actions on the caller's page. redoStacks has the same shape.
     */
    private List<Map<String, List<StrokeData>>> undoStacks = new ArrayList<>();
    private List<Map<String, List<StrokeData>>> redoStacks = new ArrayList<>();

    /**
     * The NotePath is given this operator before the current user's brush and page 0 are created.
     * setUserPath is called only after that brush exists.
     */
    public NoteOperator(Context context, String liveTalkId, LNoteGroup noteGroup, LinearLayout toolLayout, PlayListener listener) {
        this.cmdRecorder = new CmdRecorder(liveTalkId);
        // The voice recorder writes through the same CmdRecorder as the rest of the note.
        this.voiceRecorder = new VoiceRecorder(cmdRecorder);
        this.context = context;
        this.noteGroup = noteGroup;
        this.toolLayout = toolLayout;
        this.listener = listener;
        noteGroup.getNotePath().setOperateMgr(this);
        ensureBrushTool(UserManager.getCurrentUserId());
        noteGroup.getNotePath().setUserPath();
    }

    public CmdRecorder getRecorder() {
        return cmdRecorder;
    }

    public VoiceRecorder getVoiceHelper() {
        return voiceRecorder;
    }

    public BrushTool getBrushTool(String userId) {
        return brushTools.get(userId);
    }

    public LNoteGroup getNoteGroup() {
        return noteGroup;
    }

    public NotePath notePath() {
        return noteGroup.getNotePath();
    }

    public LinearLayout getImageControlBar() {
        return toolLayout;
    }

    public Map<Integer, String> getPageSnapshots() {
        return pageSnapshots;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Counts the pages created so far; createPage adds one list to imageIds per page.
     */
    public int getPageCount() {
        return imageIds.size();
    }

    /**
     * True when the user is on the displayed page. Methods use this to decide whether a remote
     * user's change must also reach the visible views.
     */
    public boolean isActivePage(String userId) {
        return getUserPageIndex(userId) == pageIndex;
    }

    /**
     * A null toolbar layout is treated as having no local input.
     */
    public boolean isInputDisabled() {
        return toolLayout == null;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // 1001: a note without video (see setMode callers)
    public boolean isImageMode() {
        return mode == 1001;
    }

    /**
     * Releases only the NotePath cache; page lists and maps are left as they are.
     */
    public void destroy() {
        noteGroup.getNotePath().recycleCache();
    }

    // Creates a brush the first time a user appears and opens page 0 for that user
    public void ensureBrushTool(String userId) {
        if (brushTools.containsKey(userId)) {
            return;
        }
        BrushTool brush = new BrushTool(this, userId);
        brushTools.put(userId, brush);
        // When no page exists yet, switching to page 0 also creates it, with empty undo and redo
        // stacks for this user.
        switchPage(userId, 0);
    }

    public void closeNote() {
        // toolLayout may be null (see isInputDisabled), hence the check.
        if (toolLayout != null) {
            toolLayout.setVisibility(View.GONE);
        }
        noteGroup.selectImage(null);
        notePath().resetDrawing();
    }

    public void takeSnapshot() {
        // Closing first hides the toolbar, clears the image selection and resets the drawing in
        // progress, so none of them end up in the saved image.
        closeNote();
        // The file name is the current time in milliseconds, so each snapshot gets a new file. The
        // path is stored under the displayed page and replaces any earlier one for it.
        String dstPath = StoragePaths.getImageDir() + System.currentTimeMillis() + ".jpg";
        BitmapCompressor.saveViewToFile(noteGroup, dstPath);
        pageSnapshots.put(getPageIndex(), dstPath);
    }

    public void showPage(int page) {
        // Local page change: moves the current user and redraws, then logs the brush state into
        // the recording.
        setUserPage(UserManager.getCurrentUserId(), page);
        logLineAndColor();
    }

    private void logLineAndColor() {
        BrushTool brush = getBrushTool(UserManager.getCurrentUserId());
        // For the pen, the line value is the size index; for any other tool it is the strength.
        // The color follows the same split.
        int lineNo;
        // 10: pen
        if (brush.getToolType() == 10) {
            lineNo = brush.sizeIndex;
        } else {
            lineNo = brush.strength;
        }

        String color = brush.getToolType() == 10 ? brush.penColor : brush.highlightColor;

        getRecorder().logLine(++lineNo);
        getRecorder().logColor(color);
    }

    private void setUserPage(String userId, int page) {
        // A negative page is clamped to 0. For example, "prev" from page 0 yields -1 and lands on
        // 0. Unlike switchPage, this also changes the displayed page and redraws.
        if (page < 0) {
            page = 0;
        }

        pageIndex = page;
        switchPage(userId, page);
        redrawPage();

        // The counts sent belong to the given user on the new page, since each page has its own
        // stacks.
        if (listener != null) {
            listener.onUndoCountChanged(getUndoStack(userId).size());
            listener.onRedoCountChanged(getRedoStack(userId).size());
        }
    }

    public void clear() {
        // Resets to a single empty page. All page lists, user pages and brushes are dropped, then
        // recreating the current user's brush builds page 0 again.
        pageIndex = 0;
        imageIds.clear();
        pageIndexes.clear();
        pageNotes.clear();
        undoStacks.clear();
        redoStacks.clear();
        brushTools.clear();

        ensureBrushTool(UserManager.getCurrentUserId());
        // Page 0 exists by now, so this only makes sure the user has stacks there.
        switchPage(UserManager.getCurrentUserId(), pageIndex);

        NotePath notePath = noteGroup.getNotePath();
        notePath.setUserPath();
        notePath.clearStrokes();

        // Images leave the view; only the emptied NotePath is added back.
        noteGroup.removeAllViews();
        noteGroup.addView(notePath);
        notePath.invalidate();
    }

    private void redrawPage() {
        // Rebuilds the visible page from the model in order: the images listed for pageIndex, then
        // every stroke of that page, then the NotePath added after the images.
        NotePath notePath = noteGroup.getNotePath();
        notePath.clearStrokes();

        noteGroup.removeAllViews();
        for (String mid : imageIds.get(pageIndex)) {
            NoteImage image = findImage(mid);
            // Unknown mids are skipped. An image that already has a parent is not added again,
            // since a view with a parent cannot be added to another group.
            if (image != null && image.getParent() == null) {
                noteGroup.addView(image);
            }
        }

        for (StrokeData stroke : pageNotes.get(pageIndex)) {
            notePath.addStroke(stroke);
        }

        noteGroup.addView(notePath);
        notePath.invalidate();
        // Tools are refreshed for the current user, whichever user caused the redraw.
        refreshTools(UserManager.getCurrentUserId());
    }

    private void refreshTools(String userId) {
        // Only a user on the displayed page affects the selection. With the image tool the
        // selection is kept; any other tool clears it.
        if (!isActivePage(userId)) {
            return;
        }

        int toolType = getBrushTool(userId).getToolType();
        // 13: image tool
        if (toolType == 13) {
            return;
        }

        noteGroup.selectImage(null);
    }

    public int getUserPageIndex(String userId) {
        // Reading also writes: an unknown user is stored at page 0.
        if (!pageIndexes.containsKey(userId)) {
            pageIndexes.put(userId, 0);
        }
        return pageIndexes.get(userId);
    }

    public void switchPage(String userId, int pageIdx) {

        // Changes only this user's page bookkeeping, never the displayed page or the views. A
        // negative index becomes 0.
        if (pageIdx < 0) {
            pageIdx = 0;
        }

        // createPage appends a single page at the end, whatever index is asked for, and the
        // recursion below repeats this. For example, with one page and a request for 3, three
        // pages are appended, giving four; only the last call finds index 3 present.
        if (pageIdx >= pageNotes.size()) {
            createPage(userId, pageIdx);
        } else {
            // An existing page gets empty stacks for a user who has not acted on it yet.
            ensureUserPage(userId, pageIdx);
        }

        pageIndexes.put(userId, pageIdx);

        // keeps adding pages until the requested index exists
        if (pageIdx >= redoStacks.size()) {
            switchPage(userId, pageIdx);
        }
    }

    private void createPage(String userId, int pageIdx) {
        // The snapshot entry is keyed by the requested index, and an existing path is kept.
        if (!pageSnapshots.containsKey(pageIdx)) {
            pageSnapshots.put(pageIdx, null);
        }
        Map<String, List<StrokeData>> undoMap = new HashMap<>();
        Map<String, List<StrokeData>> redoMap = new HashMap<>();
        // The four page lists grow together, so one index names the same page in each. Only the
        // given user gets stacks here; others get them later through ensureUserPage.
        pageNotes.add(new ArrayList<>());

        undoMap.put(userId, new ArrayList<>());
        undoStacks.add(undoMap);
        redoMap.put(userId, new ArrayList<>());
        redoStacks.add(redoMap);

        imageIds.add(new ArrayList<>());
    }

    private void ensureUserPage(String userId, int pageIdx) {
        Map<String, List<StrokeData>> undoMap = undoStacks.get(pageIdx);
        Map<String, List<StrokeData>> redoMap = redoStacks.get(pageIdx);
        // Presence in the redo map decides for both maps, since this code always fills them
        // together.
        if (!redoMap.containsKey(userId)) {
            undoMap.put(userId, new ArrayList<>());
            redoMap.put(userId, new ArrayList<>());
        }
    }

    private StrokeData lastStroke(String userId) {
        // Peeks the top of the user's undo stack on the user's own page without removing it;
        // returns null when the stack is empty.
        List<StrokeData> stack = getUndoStack(userId);
        if (stack.isEmpty()) {
            return null;
        }
        return stack.get(stack.size() - 1);
    }

    private List<StrokeData> getPageNotes(String userId) {
        return pageNotes.get(getUserPageIndex(userId));
    }

    private List<StrokeData> getUndoStack(String userId) {
        // The stacks follow the user's page, not the displayed one, so a remote user on another
        // page edits that page's history.
        return undoStacks.get(getUserPageIndex(userId)).get(userId);
    }

    private List<StrokeData> getRedoStack(String userId) {
        return redoStacks.get(getUserPageIndex(userId)).get(userId);
    }

    public void addStroke(boolean needNotify, String userId, StrokeData stroke) {
        // applyCmd's image commands pass false, so they never fire onNoteChanged; the local
        // addImage passes true.
        if (needNotify && listener != null) {
            listener.onNoteChanged();
        }

        //将路径添加到撤销栈，并清除重做栈
        updateUndo(userId, stroke, true);
        // A new action invalidates the redo history, so the user's redo stack for this page is
        // emptied.
        clearRedo(userId);
    }

    private void clearRedo(String userId) {
        List<StrokeData> stack = getRedoStack(userId);
        stack.clear();
        // The listener hears counts only for the local user.
        if (UserManager.isCurrentUser(userId) && listener != null) {
            listener.onRedoCountChanged(stack.size());
        }
    }

    public void updateUndo(String userId, StrokeData stroke, boolean add) {
        List<StrokeData> undoStack = getUndoStack(userId);
        List<StrokeData> notePoints = getPageNotes(userId);
        // Keeps the undo stack and the page's stroke list in step. Adding pushes to both; removing
        // takes the same object out of both, first matching occurrence only, as
        // List.remove(Object) does.
        if (add) {
            undoStack.add(stroke);
            notePoints.add(stroke);
        } else {
            undoStack.remove(stroke);
            notePoints.remove(stroke);
        }

        if (UserManager.isCurrentUser(userId) && listener != null) {
            listener.onUndoCountChanged(undoStack.size());
        }
    }

    public void updateRedo(String userId, StrokeData stroke, boolean add) {
        // Redo stacks hold history only; page strokes are not touched here.
        List<StrokeData> redoStack = getRedoStack(userId);
        if (add) {
            redoStack.add(stroke);
        } else {
            redoStack.remove(stroke);
        }

        if (UserManager.isCurrentUser(userId) && listener != null) {
            listener.onRedoCountChanged(redoStack.size());
        }
    }


    private void removeLastStroke(String userId) {
        // Must run before updateUndo drops the stroke, since it reads the top of the same undo
        // stack. The stroke leaves the page list, and the NotePath is rebuilt from the strokes
        // that remain.
        StrokeData lastStroke = lastStroke(userId);
        List<StrokeData> notePoints = getPageNotes(userId);
        notePoints.remove(lastStroke);

        notePath().clearStrokes();
        for (StrokeData stroke : notePoints) {
            notePath().addStroke(stroke);
        }
        notePath().invalidate();
    }

    public void addImage(String userId, NoteImage image) {
        if (image == null) {
            return;
        }
        // The image is registered on its owner's page whatever is displayed, and the view is
        // attached only when that page is shown; redrawPage attaches it later otherwise. undo and
        // redo use this, and it records no history.
        registerImage(image);
        if (isActivePage(userId)) {
            noteGroup.addView(image);
        }
    }

    public void removeImage(String userId, NoteImage image) {
        if (image == null) {
            return;
        }
        // Unregisters by the owner's page, and detaches the view only when that page is shown.
        unregisterImage(image);
        if (isActivePage(userId)) {
            noteGroup.removeView(image);
        }
    }

    public void undo(String userId) {
        // Reverts the user's last action, then moves the entry from the undo stack to the redo
        // stack. An empty stack does nothing.
        StrokeData lastStroke = lastStroke(userId);
        if (lastStroke == null) return;

        switch (lastStroke.getKind()) {
            case 30: // image added
                removeImage(userId, lastStroke.getImage());
                break;
            case 32: // image deleted
                addImage(userId, lastStroke.getImage());
                break;
            case 33: // image rotated
                lastStroke.getImage().rotateBack();
                break;
            case 31: // image moved or resized
                // The first recorded rectangle is the layout before the adjustment; its four
                // values go to setLayout. redo uses the last one instead.
                float[] rect = (float[]) lastStroke.getSamplePoints().get(0);
                lastStroke.getImage().setLayout(rect[0], rect[1], rect[2], rect[3]);
                break;
            case 35: // image lock toggled
                // finished holds the lock state after the toggle, so undo applies the opposite.
                lastStroke.getImage().setLock(!lastStroke.isFinished());
                break;
            case 11: // eraser
            case 10: // pen
            case 14: // highlight
                // Off-screen pages need only the model change, and updateUndo below also takes the
                // stroke out of the page list.
                if (isActivePage(userId)) {
                    removeLastStroke(userId);
                }
                break;
        }
        updateUndo(userId, lastStroke, false);
        updateRedo(userId, lastStroke, true);
        refreshTools(userId);
    }

    public void redo(String userId) {
        // Peeks the redo top, applies it again, then moves it back to the undo stack. Unlike
        // addStroke, this leaves the rest of the redo stack intact.
        List<StrokeData> redoStack = getRedoStack(userId);
        if (redoStack.isEmpty()) return;

        StrokeData stroke = redoStack.get(redoStack.size() - 1);
        switch (stroke.getKind()) {
            case 30: // image added
                addImage(userId, stroke.getImage());
                break;
            case 32: // image deleted
                removeImage(userId, stroke.getImage());
                break;
            case 33: // image rotated
                stroke.getImage().rotate();
                break;
            case 31: // image moved or resized
                // The last recorded rectangle is the layout after the adjustment.
                float[] rect = (float[]) stroke.getSamplePoints().get(stroke.getSamplePoints().size() - 1);
                stroke.getImage().setLayout(rect[0], rect[1], rect[2], rect[3]);
                break;
            case 35: // image lock toggled
                stroke.getImage().setLock(stroke.isFinished());
                break;
            case 11: // eraser
            case 10: // pen
            case 14: // highlight
                if (isActivePage(userId)) {
                    // Only this stroke is drawn onto the path; updateUndo below puts it back at
                    // the end of the page stroke list.
                    notePath().addStroke(stroke);
                    notePath().invalidate();
                }
                break;
        }
        updateUndo(userId, stroke, true);
        updateRedo(userId, stroke, false);
        refreshTools(userId);
    }

    public void beginStroke(String userId, int x, int y, int pressure) {
        // Device coordinates are converted to view coordinates before they reach the brush, and
        // pressure is passed unchanged. The user's brush must already exist, which applyCmd
        // ensures.
        getBrushTool(userId).beginStroke(ViewUtil.fromDeviceUnitX(x), ViewUtil.fromDeviceUnitY(y), pressure);
    }

    public void continueStroke(String userId, int x, int y, int pressure) {
        getBrushTool(userId).continueStroke(ViewUtil.fromDeviceUnitX(x), ViewUtil.fromDeviceUnitY(y), pressure);
    }

    public void endStroke(String userId) {
        getBrushTool(userId).endStroke(false);
    }

    private void registerImage(NoteImage image) {
        String userId = image.getUserId();
        // The page comes from the image owner, not the caller or the displayed page. If that index
        // is past the end, one list is appended.
        int pageIndex = getUserPageIndex(userId);
        if (pageIndex >= imageIds.size()) {
            imageIds.add(new ArrayList<>());
        }
        imageIds.get(pageIndex).add(image.getMid());
        imageMap.put(image.getMid(), image);
    }

    private void unregisterImage(NoteImage image) {
        String userId = image.getUserId();
        int page = getUserPageIndex(userId);
        String mid = image.getMid();
        imageIds.get(page).remove(mid);
        imageMap.remove(mid);
    }

    private NoteImage findImage(String mid) {
        // Returns null for an unknown mid, which every image command treats as a no-op.
        if (imageMap.containsKey(mid)) {
            return imageMap.get(mid);
        }
        return null;
    }

    public void addImage(Bitmap bitmap, String fileName, String imageId) {
        // Local insertion by the current user, and a null bitmap does nothing. History is recorded
        // with notification, then the image is registered and attached at once, without the page
        // check used for remote inserts. Next, the name and the insert are written to the
        // recording, and the bitmap goes to LiveTalkManager for upload.
        if (bitmap == null) {
            return;
        }

        String userId = UserManager.getCurrentUserId();
        NoteImage image = new NoteImage(context, this, userId, bitmap, imageId);

        StrokeData stroke = new StrokeData(userId, 2);
        // Kind 30 lets undo remove and redo re-add this same image.
        stroke.setKind(30);
        stroke.setImage(image);
        addStroke(true, userId, stroke);
        registerImage(image);
        noteGroup.addView(image);
        image.applyLayout();

        cmdRecorder.putName(imageId, fileName);
        cmdRecorder.logImageInsert(image);

        LiveTalkManager.getInstance().uploadHeadImage(bitmap, imageId);
    }

    public void addImageWithRect(String userId, Bitmap bm, String mid, String ab, String name, int l, int t, int w, int h) {
        if (bm == null) {
            return;
        }

        // Left and top are converted as device coordinates, while width and height are converted
        // as unit sizes to screen pixels.
        NoteImage image = new NoteImage(context, this, userId, bm, mid,
                (int) ViewUtil.fromDeviceUnitX(l), (int) ViewUtil.fromDeviceUnitY(t), ViewUtil.unitToScreenX(w), ViewUtil.unitToScreenY(h));

        StrokeData stroke = new StrokeData(userId, 2);
        stroke.setKind(30);
        stroke.setImage(image);
        // Remote or replayed inserts record history without notification. The image is always
        // registered but attached only when its user's page is shown.
        addStroke(false, userId, stroke);
        registerImage(image);

        // applyCmd passes null for both ab and name.
        cmdRecorder.putNameAndExtra(mid, ab, name);

        if (isActivePage(userId)) {
            noteGroup.addView(image);
            image.applyLayout();
        }
    }

    public void deleteImage(boolean needNotify, String userId, String mid) {
        NoteImage image = findImage(mid);
        if (image == null) {
            return;
        }

        // The deletion is recorded as kind 32 before the image is unregistered, so undo can add
        // the same NoteImage back.
        StrokeData stroke = new StrokeData(userId, 2);
        stroke.setKind(32);
        stroke.setImage(image);
        addStroke(needNotify, userId, stroke);
        unregisterImage(image);

        if (isActivePage(userId)) {
            noteGroup.removeView(image);
        }
    }

    public void rotateImage(boolean needNotify, String userId, String mid) {
        NoteImage image = findImage(mid);
        if (image == null) {
            return;
        }

        // A locked image is not rotated and gets no history entry.
        if (image.isLocked()) {
            return;
        }

        StrokeData stroke = new StrokeData(userId, 2);
        stroke.setKind(33);
        stroke.setImage(image);
        stroke.setStartTime(System.currentTimeMillis());
        // The record is added before rotate(), and undo calls rotateBack() on the same image.
        addStroke(needNotify, userId, stroke);

        image.rotate();

        if (isActivePage(userId)) {
            noteGroup.selectImage(image);
        }
    }

    public void lockImage(String userId, String mid) {
        NoteImage image = findImage(mid);
        if (image == null) {
            return;
        }

        // Toggles the lock of the image and mirrors the new state through setImgLock.
        if (image.isLocked()) {
            image.setLock(false);
        } else {
            image.setLock(true);
        }
        image.setImgLock(image.isLocked());

        StrokeData stroke = new StrokeData(userId, 2);
        stroke.setStartTime(System.currentTimeMillis());
        stroke.setKind(35);
        stroke.setFinished(image.isLocked());
        stroke.setImage(image);
    }

    public void setImageRect(String mid, int l, int t, int w, int h) {
        // A one-shot rectangle change with no history, used by imgAdjust when no type is given.
        NoteImage image = findImage(mid);
        if (image == null) {
            return;
        }
        image.setRect((int) ViewUtil.fromDeviceUnitX(l), (int) ViewUtil.fromDeviceUnitY(t),
                ViewUtil.unitToScreenX(w), ViewUtil.unitToScreenY(h));
    }

    /**
     * Starts a down/move/up adjustment. The first rectangle starts a record on the image and is
     * laid out at once; appendImageAdjust adds each move and endImageAdjust closes the record, in
     * that order for the same mid.
     */
    public void startImageAdjust(String mid, int l, int t, int w, int h) {
        NoteImage image = findImage(mid);
        if (image == null) {
            return;
        }
        image.setRectAndStartRecord((int) ViewUtil.fromDeviceUnitX(l), (int) ViewUtil.fromDeviceUnitY(t),
                ViewUtil.unitToScreenX(w), ViewUtil.unitToScreenY(h));
        image.applyLayout();
    }

    public void appendImageAdjust(String mid, int l, int t, int w, int h) {
        NoteImage image = findImage(mid);
        if (image == null) {
            return;
        }
        image.setRectAndAppendRecord((int) ViewUtil.fromDeviceUnitX(l), (int) ViewUtil.fromDeviceUnitY(t),
                ViewUtil.unitToScreenX(w), ViewUtil.unitToScreenY(h));
    }

    public void endImageAdjust(String mid) {
        NoteImage image = findImage(mid);
        if (image == null) {
            return;
        }
        image.endRecord(false);
    }

    public void insertImage(String path, String mid, String msg) {
        // Replaces an image's bitmap with a decoded file, such as the empty placeholder an
        // "imgInsert" command places. A null path or an unknown mid does nothing. The file name
        // taken from the path is stored with msg.
        if (path == null) {
            return;
        }
        NoteImage noteImage = findImage(mid);
        if (noteImage == null) {
            return;
        }
        String name = StringUtil.getFileName(path);
        Bitmap bm = BitmapFactory.decodeFile(path);
        cmdRecorder.putNameAndExtra(mid, name, msg);
        noteImage.setImageBitmap(bm);
    }

    public void setToolType(String userId, int toolType) {

        BrushTool brush = getBrushTool(userId);
        // The same type returns at once, so repeated down events with one tool do not reset the
        // drawing.
        if (toolType == brush.getToolType()) {
            return;
        }

        brush.setToolType(toolType);

        // Only the local user's path setup is refreshed.
        if (UserManager.isCurrentUser(userId)) {
            notePath().setUserPath();
        }

        // Views change only for a user on the displayed page. Any tool but the image tool drops
        // the selection and hides the image toolbar.
        if (isActivePage(userId)) {
            notePath().resetDrawing();

            // 13: image tool
            if (toolType != 13) {
                noteGroup.selectImage(null);

                if (toolLayout != null) {
                    toolLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setPenColor(String userId, String colorStr) {
        // The color and size go to whichever tool the brush currently has.
        getBrushTool(userId).setColorForTool(colorStr);
    }

    public void setPenSize(String userId, int sizeIdx) {
        // Takes a 0-based index; applyCmd turns the 1-based "line" value into one by subtracting
        // 1.
        getBrushTool(userId).setSizeForTool(sizeIdx);
    }

    /**
     * Synchronized, so commands from several threads run one at a time on this operator. The brush
     * is ensured before the command name is checked, so even an empty command registers the user
     * and gives them page 0.
     */
    public synchronized void applyCmd(boolean isLive, String userId, PlayCmd cmd) {
        if (cmd == null) return;
        ensureBrushTool(userId);
        if (TextUtils.isEmpty(cmd.c)) return;
        switch (cmd.c) {
            case "end":
                endTime = cmd.t;
                break;
            case "undo":
                undo(userId);
                break;
            case "redo":
                redo(userId);
                break;
            case "line":
                setPenSize(userId, cmd.r - 1);
                break;
            case "color":
                setPenColor(userId, cmd.co);
                break;
            case "light":
            case "write":
            case "erase": {
                // A stroke arrives as down, then moves, then up. The down event also picks the
                // tool from the command name: erase 11, write 10, light 14.
                switch (cmd.type) {
                    case "down":
                        if (TextUtils.equals("erase", cmd.c)) {
                            setToolType(userId, 11);
                        } else if (TextUtils.equals("write", cmd.c)) {
                            setToolType(userId, 10);
                        } else if (TextUtils.equals("light", cmd.c)) {
                            setToolType(userId, 14);
                        }
                        beginStroke(userId, cmd.x, cmd.y, cmd.p);
                        break;
                    case "move":
                        continueStroke(userId, cmd.x, cmd.y, cmd.p);
                        break;
                    case "up":
                        endStroke(userId);
                        break;
                }
                // After each event, the path is redrawn only when visible.
                if (isActivePage(userId)) {
                    notePath().invalidate();
                }
            }
            break;
            case "imgInsert":
                // The image starts with a bundled empty icon, which insertImage can later swap for
                // the real bitmap under the same id. The user is then switched to the image tool.
                addImageWithRect(userId, BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_empty), cmd.id, null, null, cmd.x, cmd.y, cmd.w, cmd.h);
                setToolType(userId, 13);
                break;
            case "imgDel":
                deleteImage(false, userId, cmd.id);
                break;
            case "imgRotate":
                rotateImage(false, userId, cmd.id);
                break;
            case "imgAdjust":
                // Without a type, the rectangle is set directly and no history is kept. With a
                // type, the command follows the down/move/up adjustment sequence.
                if (TextUtils.isEmpty(cmd.type)) {
                    setImageRect(cmd.id, cmd.x, cmd.y, cmd.w, cmd.h);
                } else {
                    switch (cmd.type) {
                        case "down":
                            setToolType(userId, 13);
                            startImageAdjust(cmd.id, cmd.x, cmd.y, cmd.w, cmd.h);
                            break;
                        case "move":
                            appendImageAdjust(cmd.id, cmd.x, cmd.y, cmd.w, cmd.h);
                            break;
                        case "up":
                            endImageAdjust(cmd.id);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case "paging":
                // An unknown type leaves 0, which goes to the first page. prev and next are
                // relative to the user's own page, and negative results are clamped later.
                int pageIdx = 0;
                switch (cmd.type) {
                    case "page":
                        pageIdx = cmd.index;
                        break;
                    case "prev":
                        pageIdx = getUserPageIndex(userId) - 1;
                        break;
                    case "next":
                        pageIdx = getUserPageIndex(userId) + 1;
                        break;
                    default:
                        break;
                }
                // Live: the displayed page is snapshotted before leaving it unless read-only, then
                // the new page is shown. Otherwise only the user's page bookkeeping moves, and
                // nothing is redrawn.
                if (isLive) {
                    if (!readOnly) {
                        takeSnapshot();
                    }
                    setUserPage(userId, pageIdx);
                } else {
                    switchPage(userId, pageIdx);
                }
                break;
            case "writeModel":
                setToolType(userId, 10);
                break;
            case "lightModel":
                setToolType(userId, 14);
                break;
            case "imgModel":
                setToolType(userId, 13);
                break;
        }
    }
}
