/*
 * Arranges tiles on a grid four cells wide, with square cells, and tracks which tile holds which
 * cell in a shared MetroCellsList. Each added MetroFunctionView is wrapped in a
 * MetroLayoutChildView, and its MetroLayoutParameters hold the tile type, row and column that
 * measuring and layout read. A long press puts one tile into edit mode: it gives up its cells,
 * loses its margins and is drawn on top, and touch moves shift its own rect. When that rect rounds
 * to a different cell, the tiles in the new footprint are pushed to free cells. cellSize is set
 * only in onLayout, so the drag and rounding maths use the width from the last layout pass.
 */
package com.syvoto.treadmill.ui.dynamicmetro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 自定义容器<br>
 * 注意：本容器只能额外使用MetroFunctionView和使用刚new出来的LayoutParams(只限于addView方法)<br>
 */
public class MetroLayout extends ViewGroup {

    /**
     * Margin in pixels on all four sides of every tile, so each tile sits inset inside its cells;
     * entering edit mode sets the margins to zero and closing edit mode puts this value back.
     */
    public static final int magin = 4;
    private Context context;
    /**
     * Edge of one cell in pixels, a quarter of the laid-out width; it stays zero until the first
     * onLayout, and the row and column rounding divide by it.
     */
    private int cellSize = 0;
    /**
     * ScrollViews told to stop intercepting touches while a tile is dragged; it is a set, so
     * registering the same view twice has no extra effect.
     */
    private Set<ScrollView> scrollViews;
    /**
     * The tile in edit mode, or null; while editing it holds no cells, and onLayout places it by
     * its own rect instead of by its grid position.
     */
    private MetroLayoutChildView currentEditView;
    /**
     * Tile whose 3D rotation is stopped when any tile enters edit mode.
     */
    private MetroLayoutChildView currentAnimationView;
    /**
     * Cell occupancy shared by adding, binding, measuring and dragging; it is created in init with
     * this layout, before any tile can be added.
     */
    private MetroCellsList metroCellsList;

    public MetroLayout(Context context) {
        super(context);
        init(context);
    }

    public MetroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MetroLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 关闭当前出于编辑模式的组件
     */
    public void closeCurrentEditView() {
        if (currentEditView != null) {
            currentEditView.setEditMode(false);
            currentEditView.getMetroFunctionView().setSelected(false);
            // Claims cells again at the rowIndex and colIndex last set while dragging; this throws
            // if no free cells are found there.
            bindMetroLayoutChildView(currentEditView, true);
            MetroLayoutParameters mlp = currentEditView.getMLP();
            mlp.setMargins(magin, magin, magin, magin);
            currentEditView = null;
        }
    }

    /**
     * 设置当前可进行3D效果的控件
     *
     * @param currentAnimationView
     */
    public void setCurrentAnimationView(MetroLayoutChildView currentAnimationView) {
        // Only stores the reference; closeCurrentAnimationView later stops its animation and
        // clears it.
        this.currentAnimationView = currentAnimationView;
    }

    /**
     * 关闭当前出处于（3d）动画模式的组件
     */
    public void closeCurrentAnimationView() {
        if (currentAnimationView != null) {
            currentAnimationView.stopRotate3dAnimations();
            currentAnimationView = null;
        }
    }

    public int getCellSize() {
        return cellSize;
    }

    /**
     * 添加一个需要被禁止接触事件的ScrollView
     *
     * @param scrollView
     */
    public void addViewForDisallowInterceptTouchEvent(ScrollView scrollView) {
        scrollViews.add(scrollView);
    }

    /**
     * Every constructor routes here, so the cell list and the ScrollView set exist before any
     * addView call.
     */
    private void init(Context context) {
        this.context = context;
        scrollViews = new HashSet<ScrollView>();
        metroCellsList = MetroCellsList.newInstatnce(this);
    }

    @Override
    @Deprecated
    public void addView(View child) {
        // Index -1 appends at the end; the call goes through addView(View, int) so that the child
        // gets params.
        addView(child, -1);
    }

    @Override
    @Deprecated
    public void addView(View child, LayoutParams params) {
        // The three-argument overload throws for params that are not MetroLayoutParameters.
        addView(child, -1, params);
    }

    public void addView(MetroConfig metroConfig) {
        MetroLayoutParameters mlp = new MetroLayoutParameters();
        mlp.metroType = metroConfig.getMetroType();
        // The first cell id is split on "_": "2_1" gives row 2, column 1; an id with no "_" throws
        // ArrayIndexOutOfBoundsException, and a part that is not a number throws
        // NumberFormatException.
        String rc[] = metroConfig.getFirstCellId().split("_");
        mlp.rowIndex = Integer.valueOf(rc[0]);
        mlp.colIndex = Integer.valueOf(rc[1]);
        MetroFunctionView metroFunctionView;
        String layoutName = metroConfig.getLayoutName();
        // With a layout name, that resource is inflated and its root must be a MetroFunctionView;
        // with a null or empty name a plain MetroFunctionView is built.
        if (layoutName != null && !"".equals(layoutName)) {
            int resourceid = ReflectResouceID.reflectLayoutID(layoutName);
            View tempView = inflate(context, resourceid, null);
            if (!(tempView instanceof MetroFunctionView)) {
                throw new RuntimeException("布局文件顶层容器必须为MetroFunctionView");
            }
            metroFunctionView = (MetroFunctionView) tempView;
        } else {
            metroFunctionView = new MetroFunctionView(context);
        }
        metroFunctionView.setMetroButtonName(metroConfig.getMetroButtonName());
        metroFunctionView.setMetroColor(metroConfig.getMetroColor());
        metroFunctionView.setLayoutName(metroConfig.getLayoutName());
        // Goes through the main addView, which may still move the tile if its requested cells are
        // taken.
        addView(metroFunctionView, -1, mlp);
    }

    @Override
    @Deprecated
    public void addView(View child, int index) {
        // The child's own params are kept only when they are MetroLayoutParameters; otherwise
        // default x1 params from generateDefaultLayoutParams are used, with a warning logged for
        // the wrong type.
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            addView(child, index, params);
        } else {
            if (!(params instanceof MetroLayout.MetroLayoutParameters)) {
                Log.w("MetroLayout", "params is not MetroLayoutParameters");
                params = generateDefaultLayoutParams();
                addView(child, index, params);
            } else {
                addView(child, index, params);
            }
        }

    }

    @Override
    @Deprecated
    public void addView(View child, int index, LayoutParams params) {

        // Only MetroFunctionView children are accepted, and this is checked before the params.
        if (!(child instanceof MetroFunctionView)) {
            throw new RuntimeException("child is not AMetroFunction");
        }
        if (!(params instanceof MetroLayoutParameters)) {
            throw new RuntimeException("params is not MetroLayoutParameters");
        }
        MetroLayoutParameters mlp = (MetroLayoutParameters) params;
        // If any cell in the requested footprint is already used, the tile moves to the first cell
        // that getCellsbyMLP returns for its type, so the row and column in the config are only a
        // request.
        LinkedList<Cell> usedCellList = metroCellsList.getUsedCellsByMLP(mlp, false);
        if (usedCellList.size() > 0) {
            Cell[] cells = metroCellsList.getCellsbyMLP(mlp.metroType);
            mlp.rowIndex = cells[0].getRow_index();
            mlp.colIndex = cells[0].getCol_index();
        }
        // Every added tile gets the standard margins, whatever margins its params carried.
        mlp.setMargins(magin, magin, magin, magin);
        // The child actually added is the wrapper, not the passed view, so getChildAt, measuring
        // and layout all see MetroLayoutChildView instances carrying these params.
        MetroLayoutChildView metroLayoutChildView = new MetroLayoutChildView(
                context, this, (MetroFunctionView) child);
        super.addView(metroLayoutChildView, index, mlp);
        metroLayoutChildView
                .setOperationListener(new MetroLayoutChildViewOperationListener());
        // Cells are claimed only after super.addView, so if the bind throws, the wrapper is
        // already a child but holds no cells.
        bindMetroLayoutChildView(metroLayoutChildView, true);
    }

    /**
     * 占用（bind为true）或释放（bind为false）子view对应的cell
     */
    private void bindMetroLayoutChildView(
            MetroLayoutChildView metroLayoutChildView, boolean bind) {
        // Both directions throw RuntimeException when the cell list for the tile's params comes
        // back empty; binding uses the tile's current rowIndex, colIndex and metroType.
        MetroLayoutParameters mlp = metroLayoutChildView.getMLP();
        if (bind) {
            LinkedList<Cell> nulList = metroCellsList.getNullCellsByMLP(mlp, true,
                    true);
            if (nulList.size() > 0) {
                metroCellsList.useCells(nulList, metroLayoutChildView);
            } else {
                throw new RuntimeException("childview's MetroLayoutParameters is wrong");
            }
        } else {
            LinkedList<Cell> usedList = metroCellsList.getUsedCellsByMLP(mlp, true);
            if (usedList.size() > 0) {
                metroCellsList.releaseCells(usedList);
            } else {
                throw new RuntimeException("childview is visible but cell is not exist");
            }
        }
    }

    /**
     * 使子布局允许接收滑动事件
     */
    public void scrollViewDisallowInterceptTouchEvent() {
        // Called on every touch event in edit mode, so a drag in progress keeps the registered
        // ScrollViews from taking the gesture.
        for (ScrollView view : scrollViews) {
            view.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Adding half a cell before the integer division rounds to the nearest row: with cellSize 100,
     * top 149 gives (50+149)/100 = 1 and top 150 gives 2.
     */
    private int getRowindexByTop(int top) {
        return (cellSize / 2 + top) / cellSize;
    }

    /**
     * Same rounding for columns: with cellSize 240, left 119 gives column 0 and left 120 gives
     * column 1.
     */
    private int getColindexByLeft(int left) {
        return (cellSize / 2 + left) / cellSize;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The 0, 0 passed here are overwritten by the first cell that getCellsbyMLP gives for x1.
        MetroLayoutParameters mlp = new MetroLayoutParameters(0, 0,
                MetroType.x1);
        Cell[] cell = metroCellsList.getCellsbyMLP(mlp.metroType);
        mlp.rowIndex = cell[0].getRow_index();
        mlp.colIndex = cell[0].getCol_index();
        return mlp;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
        // Foreign params are never converted: any other type throws InflateException, and matching
        // params are returned unchanged.
        if (!(layoutParams instanceof MetroLayoutParameters)) {
            throw new InflateException("layoutParams is not MetroLayoutParameters");
        }
        return layoutParams;
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        // Only the tile in edit mode, and only while it has a pending SizeChange, is measured to
        // that exact size; onLayout clears the SizeChange, so it lasts one layout pass.
        if (child == currentEditView) {
            MetroLayoutChildView.SizeChange sizeChange = currentEditView
                    .getSizeChange();
            int childWidthMeasureSpec;
            int childHeightMeasureSpec;

            if (sizeChange != null) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        sizeChange.getWidth(), MeasureSpec.EXACTLY);
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        sizeChange.getHeight(), MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                return;
            }
        }

        // Usable width is a quarter of the width minus padding: 1000 with 20 padding each side
        // gives 960, so x1 is 240x240, x2 is 480x240 and x4 is 480x480; dividing before
        // multiplying rounds down, so 962 also gives 480.
        int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        MetroLayoutParameters mlp = (MetroLayoutParameters) child
                .getLayoutParams();
        parentWidth = parentWidth - getPaddingLeft() - getPaddingRight();
        switch (mlp.metroType) {
            case x1:
                mlp.width = parentWidth / 4;
                mlp.height = parentWidth / 4;
                break;
            case x2:
                mlp.width = parentWidth / 4 * 2;
                mlp.height = parentWidth / 4;
                break;
            case x4:
                mlp.width = parentWidth / 4 * 2;
                mlp.height = parentWidth / 4 * 2;
                break;

            // Unknown types keep whatever width and height the params already held.
            default:
                break;
        }
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mlp.width,
                MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mlp.height,
                MeasureSpec.EXACTLY);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height limit is the current row count times a quarter of the width: 5 rows at width
        // 1000 allows at most 1250; measureChild sizes children from the width alone.
        int heightMeasure = MeasureSpec.makeMeasureSpec(
                metroCellsList.getCrrentRowCount()
                        * (MeasureSpec.getSize(widthMeasureSpec) / 4),
                MeasureSpec.AT_MOST);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasure);
        }

        // With an AT_MOST spec, getDefaultSize returns the spec size, so the layout's height is
        // always rows times the quarter width.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasure));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // cellSize is recomputed on every layout from the real width without padding, and it is
        // the value that drag bounds and cell rounding use later.
        cellSize = (r - l) / 4;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            LayoutParams lp = childView.getLayoutParams();
            // The params check comes before the GONE skip, so even hidden children must carry
            // MetroLayoutParameters.
            if (!(lp instanceof MetroLayoutParameters)) {
                throw new IllegalArgumentException(
                        "LayoutParams is not MetroLayoutParameters");
            }
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            MetroLayoutParameters mlp = (MetroLayoutParameters) lp;
            Rect currentEditViewRect = null;
            // On the first layout after entering edit mode, the rect's top-left is moved back by
            // magin to match the margins just zeroed; the flag is cleared so the shift happens
            // once.
            if (childView == currentEditView) {
                int moveDistance = 0;
                if (currentEditView.isEnterEditModeRequstlayout()) {
                    moveDistance = magin;
                    currentEditView.setEnterEditModeRequstlayout(false);
                }
                currentEditViewRect = currentEditView.getViewRect();
                // Right and bottom are rebuilt from left and top and the tile's span, so the rect
                // stays whole cells in size: an x2 at left 100 with cellSize 240 gets right 580.
                switch (mlp.metroType) {
                    case x1:
                        currentEditViewRect.left -= moveDistance;
                        currentEditViewRect.top -= moveDistance;
                        currentEditViewRect.right = currentEditViewRect.left
                                + cellSize;
                        currentEditViewRect.bottom = currentEditViewRect.top
                                + cellSize;
                        break;
                    case x2:
                        currentEditViewRect.left -= moveDistance;
                        currentEditViewRect.top -= moveDistance;
                        currentEditViewRect.right = currentEditViewRect.left
                                + cellSize * 2;
                        currentEditViewRect.bottom = currentEditViewRect.top
                                + cellSize;
                        break;
                    case x4:
                        currentEditViewRect.left -= moveDistance;
                        currentEditViewRect.top -= moveDistance;
                        currentEditViewRect.right = currentEditViewRect.left
                                + cellSize * 2;
                        currentEditViewRect.bottom = currentEditViewRect.top
                                + cellSize * 2;
                        break;
                    default:
                        break;
                }
            }
            // Grid position: an x2 at column 1, row 0 with cellSize 240 and margin 4 is laid out
            // at left 244, top 4, right 716, bottom 236.
            switch (mlp.metroType) {
                case x1:
                    childView.layout(
                            mlp.colIndex * cellSize + mlp.leftMargin, mlp.rowIndex
                                    * cellSize + mlp.topMargin, mlp.colIndex
                                    * cellSize + cellSize - mlp.rightMargin,
                            mlp.rowIndex * cellSize + cellSize - mlp.bottomMargin);
                    break;
                case x2:
                    childView.layout(
                            mlp.colIndex * cellSize + mlp.leftMargin, mlp.rowIndex
                                    * cellSize + mlp.topMargin, mlp.colIndex
                                    * cellSize + cellSize * 2 - mlp.rightMargin,
                            mlp.rowIndex * cellSize + cellSize - mlp.bottomMargin);
                    break;
                case x4:
                    childView.layout(
                            mlp.colIndex * cellSize + mlp.leftMargin, mlp.rowIndex
                                    * cellSize + mlp.topMargin, mlp.colIndex
                                    * cellSize + cellSize * 2 - mlp.rightMargin,
                            mlp.rowIndex * cellSize + cellSize * 2
                                    - mlp.bottomMargin);
                    break;

                default:
                    break;
            }
            // The tile in edit mode is laid out a second time over its grid position using its
            // rect; a pending SizeChange sets width and height from the rect's top-left and is
            // then used up.
            if (currentEditViewRect != null) {
                MetroLayoutChildView.SizeChange sizeChange = currentEditView
                        .getSizeChange();
                if (sizeChange != null) {
                    currentEditView.layout(currentEditViewRect.left,
                            currentEditViewRect.top,
                            currentEditViewRect.left + sizeChange.getWidth(),
                            currentEditViewRect.top + sizeChange.getHeight());
                    currentEditView.setSizeChange(null);
                } else {
                    currentEditView.layout(currentEditViewRect.left,
                            currentEditViewRect.top, currentEditViewRect.right,
                            currentEditViewRect.bottom);
                }
            }
        }
    }

    /**
     * Gives callers the same occupancy object that this layout binds and releases cells in.
     */
    public MetroCellsList getMetroCellsList() {
        return metroCellsList;
    }

    /**
     * Grid params: tile type, row and column on top of margins; the defaults are x1 at 0, 0, and
     * width and height stay 0 until measureChild sets them.
     */
    public static class MetroLayoutParameters extends MarginLayoutParams {
        public MetroType metroType = MetroType.x1;
        public int rowIndex = 0;
        public int colIndex = 0;

        public MetroLayoutParameters(int width, int height) {
            super(width, height);
        }

        public MetroLayoutParameters(int rowIndex, int colIndex,
                                     MetroType metroType) {
            this(0, 0);
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
            this.metroType = metroType;
        }

        /**
         * Params built from plain LayoutParams keep the default type, row and column.
         */
        public MetroLayoutParameters(LayoutParams layoutParams) {
            super(layoutParams);
        }

        /**
         * Type, row and column are copied only when the source is itself MetroLayoutParameters;
         * plain margin params keep the defaults.
         */
        public MetroLayoutParameters(MarginLayoutParams layoutParams) {
            super(layoutParams);
            if (layoutParams instanceof MetroLayoutParameters) {

                metroType = ((MetroLayoutParameters) layoutParams).metroType;
                colIndex = ((MetroLayoutParameters) layoutParams).colIndex;
                rowIndex = ((MetroLayoutParameters) layoutParams).rowIndex;

            }
        }

        public MetroLayoutParameters() {
            this(0, 0);
        }

    }

    /**
     * One tile color drawn at full alpha normally and at alpha 150 when focused, pressed or
     * selected.
     */
    public static class MetroStateListDrawable extends StateListDrawable {

        public MetroStateListDrawable(MetroColor metroColor) {
            int[] rgb = RgbForMetroColor.getRgb(metroColor);
            nomalColorDrawable = new ColorDrawable(Color.argb(255, rgb[0], rgb[1], rgb[2]));
            touchColorDrawable = new ColorDrawable(Color.argb(150, rgb[0], rgb[1], rgb[2]));
            addState(new int[]{android.R.attr.state_focused}, touchColorDrawable);
            addState(new int[]{android.R.attr.state_pressed}, touchColorDrawable);
            addState(new int[]{android.R.attr.state_selected}, touchColorDrawable);
            // StateListDrawable uses the first entry that matches, so the empty state set has to
            // be added last as the catch-all.
            addState(new int[]{}, nomalColorDrawable);
        }


        private ColorDrawable nomalColorDrawable;
        private ColorDrawable touchColorDrawable;
    }

    /**
     * Tile spans as used in measuring and layout: x1 is one cell, x2 is two columns by one row,
     * and x4 is two by two.
     */
    public static enum MetroType {
        x1, x2, x4
    }

    /**
     * Each constant is turned into a color only through RgbForMetroColor.getRgb.
     */
    public static enum MetroColor {
        a, b, c, d, e, f, g, h, i, j, k
    }

    public static class RgbForMetroColor {

        /**
         * Returns a new three-element array on every call; entries not set stay 0 because Java
         * zero-fills int arrays, and a null color throws NullPointerException at the switch.
         */
        public static int[] getRgb(MetroColor metroColor) {
            int[] rgb;
            switch (metroColor) {
                case a:
                    rgb = new int[3];
                    rgb[0] = 234;
                    rgb[2] = 152;
                    break;
                case b:
                    rgb = new int[3];
                    rgb[1] = 177;
                    rgb[2] = 240;
                    break;
                case c:
                    rgb = new int[3];
                    rgb[1] = 118;
                    rgb[2] = 200;
                    break;
                case d:
                    rgb = new int[]{213, 76, 41};
                    break;
                case e:
                    rgb = new int[]{9, 76, 181};
                    break;
                case f:
                    rgb = new int[]{213, 76, 41};
                    break;
                case g:
                    rgb = new int[3];
                    rgb[0] = 159;
                    rgb[2] = 166;
                    break;
                case h:
                    rgb = new int[]{175, 26, 63};
                    break;
                case i:
                    rgb = new int[]{83, 52, 174};
                    break;
                case j:
                    rgb = new int[3];
                    rgb[1] = 142;
                    rgb[2] = 162;
                    break;
                case k:
                    rgb = new int[3];
                    rgb[1] = 157;
                    break;
                default:
                    rgb = new int[3];
                    rgb[0] = 234;
                    rgb[2] = 152;
                    break;
            }
            return rgb;
        }
    }

    /**
     * Turns a tile's clicks, long presses, touches, deletes and type changes into edit-mode and
     * cell-binding steps on the enclosing layout.
     */
    private class MetroLayoutChildViewOperationListener implements
            MetroLayoutChildView.OperationListener {
        /**
         * Raw screen position of the last handled touch point, or null between gestures.
         */
        private int[] startX_Y;

        @Override
        public void onMetroLayoutChildViewTypeChange(
                MetroLayoutChildView metroLayoutChildView, MetroType type) {
            // Nothing happens if the type is unchanged; otherwise the new footprint may push other
            // tiles into free cells.
            MetroLayoutParameters mlp = metroLayoutChildView.getMLP();
            if (mlp.metroType != type) {
                mlp.metroType = type;
                reBindAllCells(metroLayoutChildView, mlp);
            }
        }

        /**
         * 删除按钮点击事件：删除本按钮
         */
        @Override
        public void onDeleteClick(MetroLayoutChildView metroLayoutChildView) {
            removeView(metroLayoutChildView);
            // Saved configs are removed by button name, not by grid position.
            MetroConfigs.newInstance(context).removeConfig(metroLayoutChildView.getMetroButtonName());
            // A tile deleted in edit mode gave up its cells on entering it, so closing edit mode
            // must not claim them again.
            if (metroLayoutChildView == currentEditView) {
                currentEditView = null;
            }
        }

        /**
         * 完成按钮点击事件：关闭编辑模式
         */
        @Override
        public void onFinshClick(MetroLayoutChildView metroLayoutChildView) {
            // Closing edit mode claims cells at the tile's current row and column, and throws if
            // none are free there.
            closeCurrentEditView();
        }


        /**
         * 按钮点击：交给对应的MetroFunctionView处理
         */
        @Override
        public void onMetroLayoutChildViewClick(
                MetroLayoutChildView metroLayoutChildView) {
            // The wrapper only forwards the click; the wrapped function view decides what it does.
            metroLayoutChildView.getMetroFunctionView().click();
        }

        /**
         * 长按：触发编辑模式
         */
        @Override
        public void onMetroLayoutChildViewLongClick(
                MetroLayoutChildView metroLayoutChildView) {
            // A long press on a tile already in edit mode is ignored, so edit mode can only be
            // left through finish, delete or a long press on another tile.
            if (!metroLayoutChildView.isEditMode()) {

                closeCurrentAnimationView();
                // The previous edit tile rebinds its cells before this tile releases its own, so
                // two tiles are never out of the grid at once.
                closeCurrentEditView();

                // This flag makes the next onLayout move the rect by magin once, to match the
                // margins zeroed below.
                metroLayoutChildView.setEnterEditModeRequstlayout(true);

                metroLayoutChildView.getMetroFunctionView().setSelected(true);//按住后变色效果
                metroLayoutChildView.setEditMode(true);//编辑模式
                // Releasing the cells leaves the tile's old place free for other tiles pushed
                // aside during the drag.
                bindMetroLayoutChildView(metroLayoutChildView, false);
                MetroLayoutParameters mlp = metroLayoutChildView.getMLP();
                mlp.setMargins(0, 0, 0, 0);
                bringChildToFront(metroLayoutChildView);//置于最上层显示
                currentEditView = metroLayoutChildView;
                currentEditView.requestLayout();
                //触发onlayout
            }
        }

        /**
         * 拖动按钮移动，并按新的rowIndex和colIndex重新排列
         */
        @Override
        public void onMetroLayoutChildViewTouch(
                MetroLayoutChildView metroLayoutChildView, MotionEvent event) {
            if (metroLayoutChildView.isEditMode()) {
                scrollViewDisallowInterceptTouchEvent();
                int[] tempX_Y;
                int[] newRowCol;
                // Movement is incremental: DOWN at (100,200) then MOVE to (130,190) shifts the
                // rect by 30 and -10, and the start point becomes (130,190).
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX_Y = new int[]{(int) event.getRawX(),
                                (int) event.getRawY()};
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startX_Y = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        tempX_Y = new int[]{(int) event.getRawX(),
                                (int) event.getRawY()};
                        // A MOVE with no DOWN before it starts from this point, so its first shift
                        // is zero.
                        if (startX_Y == null) {
                            startX_Y = tempX_Y;
                        }
                        dragMetroLayoutChildView(metroLayoutChildView, tempX_Y[0]
                                - startX_Y[0], tempX_Y[1] - startX_Y[1]);
                        startX_Y = tempX_Y;
                        break;
                    default:
                        break;
                }

                // This check runs after every event, DOWN and UP included, and reshuffles only
                // when the rect has rounded to a different cell.
                newRowCol = getDragedNewCellIndex(metroLayoutChildView);
                if (newRowCol != null) {
                    MetroLayoutParameters mlp = metroLayoutChildView.getMLP();
                    mlp.rowIndex = newRowCol[0];
                    mlp.colIndex = newRowCol[1];
                    reBindAllCells(metroLayoutChildView, mlp);
                }
            }

        }

        /**
         * 拖动和改变metroTyp后的重新排序（按rowIndex和colIndex）
         *
         * @param metroLayoutChildView
         * @param newmlp
         */
        private void reBindAllCells(
                MetroLayoutChildView metroLayoutChildView,
                MetroLayoutParameters newmlp) {
            // Tiles holding any cell in the new footprint are gathered into a set, so a tile that
            // covers several of those cells is moved once.
            LinkedList<Cell> needButUsedCells = metroCellsList.getUsedCellsByMLP(newmlp,
                    false);
            HashSet<MetroLayoutChildView> allReLayoutViews = new HashSet<MetroLayoutChildView>();
            for (Cell cell : needButUsedCells) {
                allReLayoutViews.add(cell.getView());
            }
            // 先清空需要用的cell
            for (MetroLayoutChildView reLayoutView : allReLayoutViews) {
                // A cell may report a null view, which is skipped.
                if (reLayoutView != null) {
                    bindMetroLayoutChildView(reLayoutView, false);
                }
            }
            // 拖动或改变metroType的view先占用新位置的cell，其余view再找空位
            bindMetroLayoutChildView(metroLayoutChildView, true);
            reLayoutOtherChildViews(allReLayoutViews);
            // 编辑中的view不占用cell
            bindMetroLayoutChildView(metroLayoutChildView, false);

            // Only the moved tile asks for a layout here.
            metroLayoutChildView.requestLayout();
        }

        private void reLayoutOtherChildViews(
                HashSet<MetroLayoutChildView> allReLayoutViews) {
            for (MetroLayoutChildView reLayoutView : allReLayoutViews) {
                if (reLayoutView != null) {
                    reLayoutChildView(reLayoutView);
                }
            }
        }

        /**
         * The displaced tile takes the first entry of the free-cell array for its type and then
         * binds there.
         */
        private void reLayoutChildView(MetroLayoutChildView metroLayoutChildView) {
            MetroLayoutParameters relayoutViewMlp = metroLayoutChildView.getMLP();
            Cell[] nullCells;
            switch (relayoutViewMlp.metroType) {
                case x1:
                    nullCells = metroCellsList.getNullCellsForX1();
                    break;
                case x2:
                    nullCells = metroCellsList.getNullCellsForX2();
                    break;
                case x4:
                    nullCells = metroCellsList.getNullCellsForX4();
                    break;
                default:
                    throw new RuntimeException("metroType is wrong");
            }
            relayoutViewMlp.rowIndex = nullCells[0].getRow_index();
            relayoutViewMlp.colIndex = nullCells[0].getCol_index();
            bindMetroLayoutChildView(metroLayoutChildView, true);
        }

        /**
         * 返回 拖动view后新的位置[rowIndex,colIndex]
         *
         * @param metroLayoutChildView
         * @return
         */
        private int[] getDragedNewCellIndex(
                MetroLayoutChildView metroLayoutChildView) {
            // Returns null when the rounded cell is the current one, so small moves cause no
            // reshuffle; with cellSize 240, rect top 130 rounds to row (120+130)/240 = 1.
            MetroLayoutParameters mlp = metroLayoutChildView.getMLP();
            Rect rect = metroLayoutChildView.getViewRect();
            int newRowIndex = getRowindexByTop(rect.top);
            int newColIndex = getColindexByLeft(rect.left);
            return newRowIndex == mlp.rowIndex && newColIndex == mlp.colIndex ? null
                    : new int[]{newRowIndex, newColIndex};
        }

        /**
         * 拖动按钮，x,y方向移动的距离
         *
         * @param metroLayoutChildView
         * @param x
         * @param y
         */
        private void dragMetroLayoutChildView(
                MetroLayoutChildView metroLayoutChildView, int x, int y) {
            // Per axis, a shift that would reach or cross an edge is dropped entirely rather than
            // shortened: with cellSize 240 and right at 950, a shift of 15 gives 965 >= 960, so x
            // becomes 0.
            Rect rect = metroLayoutChildView.getViewRect();
            if (rect.left + x <= 0) {
                x = 0;
            }
            if (rect.top + y <= 0) {
                y = 0;
            }
            if (rect.right + x >= cellSize * 4) {
                x = 0;
            }
            // The bottom limit is the current row count times cellSize, so a drag cannot go below
            // the last existing row.
            if (rect.bottom + y >= cellSize * metroCellsList.getCrrentRowCount()) {
                y = 0;
            }
            rect.left += x;
            rect.top += y;
            rect.right += x;
            rect.bottom += y;
            // The shifted rect is stored back on the tile, and onLayout places the tile in edit
            // mode by this rect.
            metroLayoutChildView.setViewRect(rect);
        }
    }
}
