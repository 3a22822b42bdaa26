/*
 * Shows one tile of a metro-style layout as a snapshot ImageView stacked under a function view,
 * and reports the user's input on it to an OperationListener. A tap outside edit mode first asks
 * the parent MetroLayout to close its current edit and animation views, then starts a pair of 3D
 * rotations on the two stacked children; the end callback of leftAnimation reports the click and
 * clears the parent's current animation view. In edit mode, dragging the resize button turns raw
 * finger movement into a new pixel size and a tile type for the listener. Every layout pass
 * rebuilds both animations and the snapshot.
 */
package com.syvoto.treadmill.ui.dynamicmetro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvoto.treadmill.R;

/**
 * Only created in code, because it needs the owning MetroLayout and the MetroFunctionView it
 * wraps, so there is no constructor for XML inflation.
 */
@SuppressLint("ViewConstructor")
public class MetroLayoutChildView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {
    /**
     * View ids for the edit buttons: onClick switches on them, and finishBT's LEFT_OF rule points
     * at DELETEBT_ID; any other id, including the tile's own, takes the default tap branch.
     */
    private static final int DELETEBT_ID = 1;
    private static final int FINISHBT_ID = 2;
    private static final int CHANGESIZEBT_ID = 3;

    /**
     * Parent layout: supplies the cell size and keeps the current animation and edit views that
     * onClick and animationEnd update.
     */
    private MetroLayout metroLayout;
    // 主页面
    private ImageView miroPage;
    // 主页面动画效果
    private Rotate3dAnimation leftAnimation;

    /**
     * Snapshot of metroFunctionView drawn after each layout pass and shown in miroPage.
     */
    private Bitmap miroPagebitmap;
    /**
     * Turns miroPage from 90 to 0 degrees while leftAnimation turns metroFunctionView from 0 to
     * -90; it is built with no view and no end callback.
     */
    private Rotate3dAnimation rightAnimation;
    private MetroFunctionView metroFunctionView;
    /**
     * Changed only through setEditMode, which also shows or hides the buttons; while true, a tap
     * on the tile starts no animation.
     */
    private boolean editMode = false;

    // 进入编辑模式时是否需要 requestLayout 的标志
    private boolean enterEditModeRequstlayout = false;

    // 编辑模式按钮
    private ImageView deleteBT;
    private ImageView finishBT;
    private ImageView changeSizeBT;
    // 动画正在进行时，不要再次运行动画
    private boolean animationRunning = false;
    // 动画被关闭的标示
    private boolean animationCancel = false;

    /**
     * Every input handler is attached only when this is first set, and each callback is skipped
     * while it is null.
     */
    private OperationListener operationListener;
    /**
     * Pixel size from the latest accepted resize step, or null when no drag is active.
     */
    private SizeChange sizeChange = null;
    /**
     * Raw screen point of the previous drag event, replaced on every move so changeSize receives
     * per-event deltas rather than totals since the press.
     */
    private int[] startX_Y;

    // 监听动画结束，通知点击并清除当前动画视图
    private Rotate3dAnimation.Rotate3dAnimationEnd animationEnd = new Rotate3dAnimation.Rotate3dAnimationEnd() {
        @Override
        public void animationEnd(MetroLayoutChildView metroLayoutChildView) {
            if (operationListener != null) {
                operationListener.onMetroLayoutChildViewClick(metroLayoutChildView);
            }
            // Runs after the listener call and undoes the setCurrentAnimationView(this) made in
            // start3dAnimation.
            metroLayout.setCurrentAnimationView(null);
        }
    };

    /**
     * Order matters: miroPage is added first, so metroFunctionView, added in initUI at the same
     * full size, draws on top of it.
     */
    public MetroLayoutChildView(Context context, MetroLayout metroLayout,
                                MetroFunctionView metroFunctionView) {
        super(context);
        this.metroLayout = metroLayout;
        this.metroFunctionView = metroFunctionView;
        miroPage = new ImageView(context);
        addView(miroPage, getDefRLP(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initUI(context, metroFunctionView);
    }

    public boolean isAnimationCancel() {
        return animationCancel;
    }

    public void setAnimationCancel(boolean animationCancel) {
        this.animationCancel = animationCancel;
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public void setAnimationRunning(boolean animationRunning) {
        this.animationRunning = animationRunning;
    }

    /**
     * 停止3D动画
     */
    public void stopRotate3dAnimations() {
        // This class never sets the flag itself, so nothing is cancelled unless
        // setAnimationRunning(true) was called beforehand.
        if (isAnimationRunning()) {
            leftAnimation.cancel();
            rightAnimation.cancel();
        }
    }

    public ImageView getMiroPage() {
        return miroPage;
    }

    public Rotate3dAnimation getLeftAnimation() {
        return leftAnimation;
    }

    public Rotate3dAnimation getRightAnimation() {
        return rightAnimation;
    }

    public boolean isEnterEditModeRequstlayout() {
        return enterEditModeRequstlayout;
    }

    public void setEnterEditModeRequstlayout(boolean enterEditModeRequstlayout) {
        this.enterEditModeRequstlayout = enterEditModeRequstlayout;
    }

    public MetroFunctionView getMetroFunctionView() {
        return metroFunctionView;
    }

    public String getMetroButtonName() {
        return metroFunctionView.getMetroButtonName();
    }

    public String getLayoutName() {
        return metroFunctionView.getLayoutName();
    }

    public MetroLayout.MetroColor getMetroColor() {
        return metroFunctionView.getMetroColor();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Buttons change only when the value actually changes, so repeating the same value does
        // nothing.
        if (this.editMode != editMode) {
            showOprationButton(editMode);
            this.editMode = editMode;
        }
    }

    /**
     * Returns null before any layout params are set, and throws if they are of another type.
     */
    public MetroLayout.MetroLayoutParameters getMLP() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            return null;
        }
        if (!(layoutParams instanceof MetroLayout.MetroLayoutParameters)) {
            throw new RuntimeException("MetroLayoutChildView's LayoutParams  wrong");
        }
        return (MetroLayout.MetroLayoutParameters) layoutParams;
    }

    public void setOperationListener(OperationListener operationListener) {
        // Once a non-null listener is stored, later calls are ignored, so the handlers are never
        // attached twice.
        if (this.operationListener == null) {
            this.operationListener = operationListener;
            finishBT.setOnClickListener(this);
            deleteBT.setOnClickListener(this);
            // The resize button tracks a drag, so it gets a touch listener rather than a click
            // listener.
            changeSizeBT.setOnTouchListener(new sizeChangeTouchListener());
            setClickable(true);
            setOnClickListener(this);
            setLongClickable(true);
            setOnLongClickListener(this);
            setOnTouchListener(this);
        }
    }

    public SizeChange getSizeChange() {
        return sizeChange;
    }

    public void setSizeChange(SizeChange sizeChange) {
        this.sizeChange = sizeChange;
    }

    // 长宽
    private void changeSize(int w, int h) {
        int minSize = metroLayout.getCellSize();
        Rect r = getViewRect();
        // 放大后的宽长
        int w_right = r.width() + w;
        int h_right = r.height() + h;

        // 最小为一个size
        if (w_right >= minSize - (minSize / 2) + 5
                && h_right >= minSize - (minSize / 2) + 5) {
            // Out-of-range sizes are dropped: nothing is stored and the listener is not called.
            if (w_right <= minSize * 2 && h_right <= minSize * 2) {
                // 判断哪个大小了
                int x = 1;
                int y = 1;
                MetroLayout.MetroType tpType = MetroLayout.MetroType.x1;
                if (w_right > (minSize / 2 + minSize)) {
                    x = 2;
                }
                if (h_right > (minSize / 2 + minSize)) {
                    y = 2;
                }
                if (x == 1 && y == 1) {
                    tpType = MetroLayout.MetroType.x1;
                }
                if (x == 2 && y == 1) {
                    tpType = MetroLayout.MetroType.x2;
                }
                if (x == 2 && y == 2) {
                    tpType = MetroLayout.MetroType.x4;
                }
                if (x == 1 && y == 2) {
                    tpType = MetroLayout.MetroType.x1;
                }
                // Stored before requestLayout, so the value is already set when the next layout
                // pass runs.
                sizeChange = new SizeChange(w_right, h_right);
                requestLayout();
                if (operationListener != null) {
                    operationListener.onMetroLayoutChildViewTypeChange(this,
                            tpType);
                }
            }
        }
    }

    public Rect getViewRect() {
        // Taken from the current position in the parent, so it is empty until the view has been
        // laid out.
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    public void setViewRect(Rect r) {
        // Sets the bounds directly without requesting a layout, so the parent's next layout pass
        // can overwrite them.
        setLeft(r.left);
        setTop(r.top);
        setRight(r.right);
        setBottom(r.bottom);
    }

    /**
     * Derives the width of one cell from the tile's width: an x1 tile is one cell wide. Returns 0
     * while no layout params are set.
     */
    @Deprecated
    public int getCellSize() {
        int size = 0;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            size = 0;
        } else if (layoutParams instanceof MetroLayout.MetroLayoutParameters) {
            MetroLayout.MetroLayoutParameters mlp = (MetroLayout.MetroLayoutParameters) layoutParams;
            switch (mlp.metroType) {
                case x1:
                    size = getRight() - getLeft();
                    break;
                case x2:
                    // For a 400-pixel-wide tile this gives 200 for x2 and x4, both two cells wide.
                    size = (getRight() - getLeft()) / 2;
                    break;
                case x4:
                    size = (getRight() - getLeft()) / 2;
                    break;
                default:
                    throw new RuntimeException("MetroLayoutChildView.metroType  is wrong");
            }
        } else {
            throw new RuntimeException("MetroLayoutChildView layoutParams is not MetroLayoutParameters");
        }
        return size;
    }

    /**
     * Callbacks through which the tile reports user actions to its owner.
     */
    interface OperationListener {
        /**
         * 当用户按完成按钮的时候
         *
         * @param metroLayoutChildView
         */
        void onFinshClick(MetroLayoutChildView metroLayoutChildView);

        /**
         * 用户按按删除按钮的时候
         *
         * @param metroLayoutChildView
         */
        void onDeleteClick(MetroLayoutChildView metroLayoutChildView);

        /**
         * 当点击 缩放按钮时
         *
         * @param metroLayoutChildView
         * @param tpType
         */
        void onMetroLayoutChildViewTypeChange(MetroLayoutChildView metroLayoutChildView, MetroLayout.MetroType tpType);

        /**
         * 当MetroLayoutChildView 被点击且 不是在编辑模式
         *
         * @param metroLayoutChildView
         */
        void onMetroLayoutChildViewClick(MetroLayoutChildView metroLayoutChildView);

        /**
         * 当MetroLayoutChildView 被长安
         *
         * @param metroLayoutChildView
         */
        void onMetroLayoutChildViewLongClick(MetroLayoutChildView metroLayoutChildView);

        /**
         * touch 事件 控制滑动
         *
         * @param metroLayoutChildView
         * @param event
         */
        void onMetroLayoutChildViewTouch(MetroLayoutChildView metroLayoutChildView, MotionEvent event);
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in metroFunctionView.
     */
    private void showOprationButton(boolean show) {
        if (show) {
            deleteBT.setVisibility(View.VISIBLE);
            finishBT.setVisibility(View.VISIBLE);
            changeSizeBT.setVisibility(View.VISIBLE);
        } else {
            deleteBT.setVisibility(View.GONE);
            finishBT.setVisibility(View.GONE);
            changeSizeBT.setVisibility(View.GONE);
        }
    }

    private void initUI(Context context, MetroFunctionView metroFunctionView) {
        // The buttons go inside metroFunctionView, not inside this view, so when visible they are
        // drawn into its snapshot.
        this.addView(metroFunctionView, getDefRLP(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        deleteBT = new ImageView(context);
        deleteBT.setId(DELETEBT_ID);
        // 50 and 60 are raw pixels given straight to LayoutParams, not scaled for screen density.
        LayoutParams deleteRlp = getDefRLP(50, 50);
        deleteRlp.addRule(ALIGN_PARENT_TOP);
        deleteRlp.addRule(ALIGN_PARENT_RIGHT);
        deleteBT.setImageResource(R.drawable.metrobutton_editmode_button_delete_bg);
        metroFunctionView.addView(deleteBT, deleteRlp);
        deleteBT.setVisibility(View.GONE);

        finishBT = new ImageView(context);
        finishBT.setId(FINISHBT_ID);
        LayoutParams finshedRlp = getDefRLP(50, 50);
        finshedRlp.addRule(ALIGN_PARENT_TOP);
        // This rule resolves only because deleteBT carries DELETEBT_ID in the same parent.
        finshedRlp.addRule(LEFT_OF, DELETEBT_ID);
        finishBT.setImageResource(R.drawable.metrobutton_editmode_button_end_bg);
        metroFunctionView.addView(finishBT, finshedRlp);
        finishBT.setVisibility(View.GONE);

        changeSizeBT = new ImageView(context);
        changeSizeBT.setId(CHANGESIZEBT_ID);
        LayoutParams changeSizeRlp = getDefRLP(60, 60);
        changeSizeRlp.addRule(ALIGN_PARENT_BOTTOM);
        changeSizeRlp.addRule(ALIGN_PARENT_RIGHT);
        changeSizeBT.setImageResource(R.drawable.metrobutton_editmode_button_cancle_bg);
        metroFunctionView.addView(changeSizeBT, changeSizeRlp);
        changeSizeBT.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super lays out the children first, so metroFunctionView already has its new size when
        // the snapshot is taken.
        super.onLayout(changed, l, t, r, b);
        // 回收旧的bitmap
        if (miroPagebitmap != null && !miroPagebitmap.isRecycled()) {
            miroPagebitmap.recycle();
        }
        // The pivot is the tile's center: for a 300 by 200 tile it is (150, 100).
        initAnimation((r - l) / 2, (b - t) / 2);
        resetMiroPagebitmap();

    }

    private void resetMiroPagebitmap() {
        // Matches metroFunctionView's current size; Bitmap.createBitmap throws if that width or
        // height is zero.
        miroPagebitmap = Bitmap.createBitmap(metroFunctionView.getWidth(),
                metroFunctionView.getHeight(), Bitmap.Config.ARGB_8888);
        metroFunctionView.draw(new Canvas(miroPagebitmap));
        miroPage.setImageBitmap(miroPagebitmap);
    }

    private void initAnimation(float x_c, float y_c) {
        // Only leftAnimation gets this view and animationEnd. Both animations run for 3000 ms and
        // keep their final state.
        leftAnimation = new Rotate3dAnimation(this, animationEnd, 0, -90, x_c,
                y_c);
        leftAnimation.setFillAfter(true);
        leftAnimation.setDuration(3000);
        rightAnimation = new Rotate3dAnimation(null, null, 90, 0, x_c, y_c);
        rightAnimation.setFillAfter(true);
        rightAnimation.setDuration(3000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (operationListener != null) {
            operationListener.onMetroLayoutChildViewTouch(this, event);
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-click
        // detection still runs.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        if (operationListener != null) {
            operationListener.onMetroLayoutChildViewLongClick(this);
        }
        // Returns false, so the long press is not marked as handled and lifting the finger
        // afterwards still delivers a click to onClick.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (operationListener != null) {
            switch (v.getId()) {
                case DELETEBT_ID:
                    operationListener.onDeleteClick(this);
                    break;
                case FINISHBT_ID:
                    operationListener.onFinshClick(this);
                    break;
                default:
                    if (!editMode) {
                        metroLayout.closeCurrentEditView();
                        metroLayout.closeCurrentAnimationView();
                        start3dAnimation();
                    }
                    break;
            }
        }
    }

    public void start3dAnimation() {
        // Registers this tile before starting; animationEnd clears it when leftAnimation ends.
        // Both stacked children start their rotation together.
        metroLayout.setCurrentAnimationView(this);
        metroFunctionView.startAnimation(leftAnimation);
        miroPage.startAnimation(rightAnimation);
    }

    private class sizeChangeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (getParent() instanceof MetroLayout) {
                ((MetroLayout) getParent())
                        .scrollViewDisallowInterceptTouchEvent();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获得第一个点
                    startX_Y = new int[]{(int) event.getRawX(), (int) event.getRawY(),};
                    break;
                case MotionEvent.ACTION_MOVE:
                    int[] tempX_Y = new int[]{(int) event.getRawX(), (int) event.getRawY(),};
                    // A move with no preceding down starts from the current point, which gives a
                    // zero delta.
                    if (startX_Y == null)
                        startX_Y = tempX_Y;
                    // 需要转换为cell N*N
                    changeSize(tempX_Y[0] - startX_Y[0], tempX_Y[1]
                            - startX_Y[1]);
                    // Example: a press at (100, 100) and a move to (130, 90) call changeSize(30,
                    // -10); a further move to (140, 90) calls changeSize(10, 0).
                    startX_Y = tempX_Y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clears the drag state, so the next drag starts fresh and getSizeChange
                    // returns null.
                    startX_Y = null;
                    sizeChange = null;
                    break;
            }
            // Consumes every event, including the down, so the resize button receives the whole
            // gesture.
            return true;
        }
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    private LayoutParams getDefRLP(int w, int h) {
        return new LayoutParams(w, h);
    }

    /**
     * Pixel width and height of a resize step, fixed at construction.
     */
    class SizeChange {
        private int width = 0;
        private int height = 0;

        SizeChange(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

}
