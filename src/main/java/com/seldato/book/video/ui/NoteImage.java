/*
 * Shows a bitmap on a note page at a rectangle (left, top, right, bottom) that its owner can drag
 * with one finger or pinch-scale with two. Rotate, delete and lock buttons on the operator's
 * shared control bar act through NoteOperator. Each gesture is captured as a StrokeData:
 * beginRecord opens it with the current rectangle, appendRecord lays the view out and adds one
 * sample per accepted move, and endRecord hands it to the operator. When send is true, each of
 * these steps is also reported as down, move or up through LiveTalkManager. The setRect methods
 * let callers position the image or feed a recording without reporting it.
 */
package com.seldato.book.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldato.book.R;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.dialog.ProgressHelper;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.draw.StrokeData;
import com.seldato.book.video.note.NoteOperator;

/**
 * 图片控件
 */
public class NoteImage extends AppCompatImageView {

    /**
     * Taken from the operator at construction and may be null, so every method that touches it
     * checks for null first.
     */
    private LinearLayout controlBar;
    private NoteOperator operateMgr;
    private String userId;
    private String mid;
    /**
     * The gesture being recorded; null until the first beginRecord, and appendRecord and endRecord
     * do nothing while it is null.
     */
    private StrokeData stroke;
    // 触摸状态: 无, 动作, 缩放
    private int touchMode = 0;
    /**
     * Screen coordinates are used for dragging because the view itself moves, which would shift
     * view-local coordinates under the finger.
     */
    private float rawX, rawY;
    private float lastRawX, lastRawY;
    /**
     * Distances between the two fingers; lastPinchSpan is the baseline for the next scale step.
     */
    private float pinchSpan, lastPinchSpan;
    private float scaleFactor;

    // 相对于LNoteGroup的位置
    public float left = 0, top = 0, right = 0, bottom = 0;

    /**
     * Kept in steps of 90 degrees by rotate and rotateBack.
     */
    private float rotation = 0; // 旋转角度
    private boolean locked = false; // 图片是否锁定

    /**
     * Centres the image on the screen at the bitmap's size, or at the size from fitBitmapToScreen
     * when isChannel52 holds. Example: a 1080x1920 screen and a 400x300 bitmap give left 340, top
     * 810, right 740, bottom 1110.
     */
    public NoteImage(Context context, NoteOperator mgr, String userId, Bitmap bitmap, String mid) {
        super(context);
        operateMgr = mgr;
        controlBar = mgr.getImageControlBar();
        this.userId = userId;
        this.mid = mid;

        setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (AppUtils.isChannel52()) {
            float[] size = ViewUtil.fitBitmapToScreen(bitmap);
            width = size[0];
            height = size[1];
        }

        left = (UserManager.screenWidth - width) / 2f;
        top = (UserManager.screenHeight - height) / 2f;
        right = left + width;
        bottom = top + height;

        setImageBitmap(bitmap);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Places the image at a given rectangle instead of centring it.
     */
    public NoteImage(Context context, NoteOperator mgr, String userId, Bitmap bitmap, String mid, int left, int top, int width, int height) {
        super(context);
        operateMgr = mgr;
        controlBar = mgr.getImageControlBar();
        this.userId = userId;
        this.mid = mid;

        setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        this.left = left;
        this.top = top;
        right = this.left + width;
        bottom = this.top + height;

        setImageBitmap(bitmap);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Only acts for the current user on the active page. It selects this image in its parent,
     * which must be an LNoteGroup or the cast throws, refreshes the lock icons, then shows the bar
     * and rewires its three buttons to this image.
     */
    public void bindControls() {
        if (!UserManager.isCurrentUser(userId)) {
            return;
        }
        if (!operateMgr.isActivePage(userId)) {
            return;
        }
        LNoteGroup viewGroup = (LNoteGroup) getParent();
        viewGroup.selectImage(this);

        setImgLock(isLocked());
        if (controlBar == null) {
            return;
        }
        controlBar.setVisibility(VISIBLE);
        controlBar.findViewById(R.id.image_rotate_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The operator applies the rotation first, then the recorder logs it by mid.
                operateMgr.rotateImage(true, userId, getMid());
                operateMgr.getRecorder().recordRotate(getMid());
            }
        });
        controlBar.findViewById(R.id.image_del_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The bar is hidden before the delete, so it is not left pointing at a removed
                // image.
                controlBar.setVisibility(GONE);
                operateMgr.deleteImage(true, userId, getMid());
                operateMgr.getRecorder().recordDelete(getMid());
            }
        });
        controlBar.findViewById(R.id.image_lock_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                operateMgr.lockImage(userId, getMid());
            }
        });
    }

    /**
     * A locked image disables delete and rotate and shows the lock icon; unlocking reverses both.
     * The lock flag itself is not changed here.
     */
    public void setImgLock(boolean lock) {
        if (controlBar == null) {
            return;
        }
        if (lock) {
            controlBar.findViewById(R.id.image_lock_btn).setBackgroundResource(R.drawable.icon_rec_lock);
            controlBar.findViewById(R.id.image_del_btn).setEnabled(false);
            controlBar.findViewById(R.id.image_rotate_btn).setEnabled(false);
        } else {
            controlBar.findViewById(R.id.image_rotate_btn).setEnabled(true);
            controlBar.findViewById(R.id.image_del_btn).setEnabled(true);
            controlBar.findViewById(R.id.image_lock_btn).setBackgroundResource(R.drawable.icon_rec_unlock);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With input disabled the default view handling decides, so nothing is moved or recorded.
        if (operateMgr.isInputDisabled()) {
            return super.onTouchEvent(event);
        }

        // Returning false leaves the touch unconsumed while loading or when the image belongs to
        // another user.
        if (ProgressHelper.getInstance().isLoading()) {
            return false;
        }
        if (!UserManager.isCurrentUser(userId)) {
            return false;
        }

        // Masking keeps the action code and drops the pointer index, so second-finger events match
        // the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down selects the image and binds the controls, even when it is
                // locked; a locked image then consumes the event without moving.
                bindControls();
                if (locked) {
                    return true;
                }
                // 单触点拖动
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // touchMode is 1 while dragging, 3 while pinching and 0 otherwise.
                touchMode = 1;

                beginRecord(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger starts a pinch; a third or later finger is
                // ignored.
                if (event.getPointerCount() != 2) {
                    break;
                }
                bindControls();
                if (locked) {
                    return true;
                }
                // Closes the drag stroke before beginRecord replaces it, so the drag is not lost
                // when the pinch starts.
                if (touchMode == 1) {
                    endRecord(true);
                }
                // 双触点缩放
                touchMode = 3;
                lastPinchSpan = getPinchDistance(event);

                beginRecord(true);
                break;
            case MotionEvent.ACTION_UP:
                if (locked) {
                    return true;
                }
                // Lifting the last finger closes only a drag; a pinch is closed at POINTER_UP.
                if (touchMode == 1) {
                    endRecord(true);
                }
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (locked) {
                    return true;
                }
                // Lifting one of two fingers ends the pinch and returns to mode 0, so the
                // remaining finger does not drag until a new touch-down.
                if (touchMode == 3) {
                    endRecord(true);
                }
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (locked) {
                    return true;
                }
                if (touchMode == 1) {
                    // 移动
                    rawX = event.getRawX();
                    rawY = event.getRawY();

                    // Moves under 8 pixels on both axes are ignored, and lastRawX/Y stay put, so
                    // small moves add up. Example: three 3-pixel moves shift the image by 9 on the
                    // third.
                    if (Math.abs(rawX - lastRawX) >= 8 || Math.abs(rawY - lastRawY) >= 8) {
                        left = left + rawX - lastRawX;
                        right = right + rawX - lastRawX;
                        top = top + rawY - lastRawY;
                        bottom = bottom + rawY - lastRawY;

                        appendRecord(true);

                        lastRawX = rawX;
                        lastRawY = rawY;
                    }
                } else if (touchMode == 3) {
                    // 缩放
                    pinchSpan = getPinchDistance(event);
                    // A change of more than 5 pixels is needed. The factor is relative to the
                    // previous span, e.g. a span going from 200 to 250 scales by 1.25.
                    if (Math.abs(pinchSpan - lastPinchSpan) > 5) {
                        scaleFactor = pinchSpan / lastPinchSpan;
                        lastPinchSpan = pinchSpan;
                        setScale(scaleFactor);

                        appendRecord(true);
                    }

                }
                break;
        }
        return true;
    }

    /**
     * 获取两个接触点的距离
     */
    private float getPinchDistance(MotionEvent event) {
        // Both pointers are measured in the same view coordinates, so moving the view does not
        // change their distance.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 设置缩放
     */
    private void setScale(float scale) {
        // Each edge moves by half the size change, which keeps the centre fixed. Example: width
        // 400 at scale 1.25 gives w = -50, so left drops by 50 and right grows by 50, making it
        // 500. Layout is applied later by appendRecord.
        float w = (right - left) * (1 - scale) / 2;
        float h = (bottom - top) * (1 - scale) / 2;

        left += w;
        top += h;
        right -= w;
        bottom -= h;
    }

    /**
     * 设置坐标点
     */
    public void setRect(int left, int top, int width, int height) {
        // Applies the rectangle at once without recording or reporting it.
        this.left = left;
        this.top = top;
        right = left + width;
        bottom = top + height;

        applyLayout();
    }

    /**
     * 设置坐标点并开始记录
     */
    public void setRectAndStartRecord(int left, int top, int width, int height) {
        // Opens a new stroke at this rectangle without reporting it and without laying the view
        // out.
        this.left = left;
        this.top = top;
        right = left + width;
        bottom = top + height;

        beginRecord(false);
    }

    /**
     * 设置坐标点并追加记录
     */
    public void setRectAndAppendRecord(int left, int top, int width, int height) {
        // Lays out and adds a sample to the open stroke without reporting it.
        this.left = left;
        this.top = top;
        right = left + width;
        bottom = top + height;

        appendRecord(false);
    }

    /**
     * 记录开始
     */
    private void beginRecord(boolean send) {
        // Each sample is {left, top, width, height}, with a timestamp at the same index.
        stroke = new StrokeData(userId, 2);
        stroke.setStartTime(System.currentTimeMillis());
        stroke.getSamplePoints().add(new float[]{left, top, right - left, bottom - top});
        stroke.getTimestamps().add(System.currentTimeMillis());

        if (send) {
            reportAction("down");
        }
    }

    /**
     * 追加记录
     */
    private void appendRecord(boolean send) {
        // Runs before the null check, so the view still moves even when no stroke is open.
        applyLayout();

        if (stroke == null) {
            return;
        }
        stroke.getSamplePoints().add(new float[]{left, top, right - left, bottom - top});
        stroke.getTimestamps().add(System.currentTimeMillis());

        if (send) {
            reportAction("move");
        }
    }

    /**
     * 记录结束
     */
    public void endRecord(boolean send) {
        if (stroke == null) {
            return;
        }
        // The stroke gets its kind changed and a link back to this image before it goes to the
        // operator. Only when send is true is it also given to the recorder and reported as up.
        stroke.setEndTime(System.currentTimeMillis());
        stroke.setKind(31);
        stroke.setImage(this);

        operateMgr.addStroke(send, userId, stroke);
        if (send) {
            operateMgr.getRecorder().recordImage(stroke);
            reportAction("up");
        }
    }

    /**
     * 通知手写板绘制操作
     */
    private void reportAction(String action) {
        // Sends the rectangle as position plus size, identified by mid.
        LiveTalkManager.getInstance().sendImageAdjust(action, mid,
                left, top,
                right - left, bottom - top);
    }

    /**
     * 设置坐标点
     */
    public void setLayout(float left, float top, float width, float height) {
        // Same as setRect but takes float values.
        this.left = left;
        this.top = top;
        right = left + width;
        bottom = this.top + height;

        applyLayout();
    }

    /**
     * 顺时针旋转
     */
    public void rotate() {
        // The modulo keeps the angle among 0, 90, 180 and 270.
        rotation += 90;
        rotation %= 360;
        setRotation(rotation);
    }

    /**
     * 逆时针旋转
     */
    public void rotateBack() {
        rotation -= 90;
        // Java's remainder keeps the sign of the left operand, so the angle goes 0, -90, -180,
        // -270 and then back to 0.
        rotation %= -360;
        setRotation(rotation);
    }

    /**
     * 获取锁定状态
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * 设置锁定状态
     */
    public void setLock(boolean lock) {
        // Stores the flag only; setImgLock updates the buttons.
        this.locked = lock;
    }

    public String getMid() {
        return mid;
    }

    public void applyLayout() {
        // The float edges are truncated to whole pixels.
        layout((int) left, (int) top, (int) right, (int) bottom);
    }

    public String getUserId() {
        return userId;
    }

}
