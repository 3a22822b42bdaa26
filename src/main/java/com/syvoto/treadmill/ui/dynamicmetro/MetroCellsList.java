/*
 * Tracks which squares of a four-column grid are free or taken, with one instance per MetroLayout.
 * Free cells sit in nullCells and used ones in usedCells, both keyed by the "row_col" id, and
 * useCell and releseCell move a cell from one map to the other. The finders scan rows top to
 * bottom and columns left to right for the first free block of one cell, two side by side, or two
 * by two, and they add rows when nothing fits. Finding does not claim cells: they stay free until
 * useCell or useCells runs, which also saves a MetroConfig through the shared MetroConfigs.
 */
package com.syvoto.treadmill.ui.dynamicmetro;

import android.util.Log;

import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroLayoutParameters;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 检测每个MetroLayout布局空间中可用的网格
 *
 */
public class MetroCellsList {
    /**
     * The width is fixed, so the grid grows only by adding rows of four cells.
     */
    public static final int COL_COUNT = 4;
    private static String Tag = "MetroCellsList";
    /**
     * Maps each layout to its grid; newInstatnce fills it and nothing in this class removes
     * entries.
     */
    private static HashMap<MetroLayout, MetroCellsList> allInstances = new HashMap<MetroLayout, MetroCellsList>();
    //未使用的cell
    private HashMap<String, Cell> nullCells;
    //已经使用的cell
    private HashMap<String, Cell> usedCells;
    /**
     * Field initializers run before the constructor body, so the constructor sees 3 here and
     * starts every grid with 3 × 4 = 12 free cells.
     */
    private int crrentRowCount = 3;
    private MetroConfigs metroConfigs;


    /**
     * Picks the finder for the type; a null type fails in the switch itself with a
     * NullPointerException, and a type other than x1, x2 or x4 throws.
     */
    public Cell[] getCellsbyMLP(MetroType metroType) {
        Cell[] cells = null;
        switch (metroType) {
            case x1:
                cells = getNullCellsForX1();
                break;
            case x2:
                cells = getNullCellsForX2();
                break;
            case x4:
                cells = getNullCellsForX4();
                break;

            default:
                throw new RuntimeException("MetroType  is wrong");

        }
        return cells;
    }


    /**
     * 挨个查找可用的cell
     *
     * @return 对应的cell
     */
    public Cell[] getNullCellsForX1() {
        Cell curCell = null;
        Cell[] cells = null;
        // Returns the first free cell in row-major order: with 0_0 and 0_1 in use and 0_2 free,
        // the result is 0_2; with all 12 cells of three rows in use, row 3 is added and 3_0 is
        // returned.
        for (int row_i = 0; row_i < crrentRowCount; row_i++) {
            for (int col_i = 0; col_i < COL_COUNT; col_i++) {
                curCell = nullCells.get(row_i + "_" + col_i);
                // 从左到右，从上到下查找第一个满足大小的cell
                if (curCell != null) {
                    return new Cell[]{curCell};
                }
            }
        }
        // 找不到合适的cell,新增一行，使用新增行的第0列
        int newAddedRowIndex = addRow();
        curCell = nullCells.get(newAddedRowIndex + "_" + 0);
        // The new row was just filled with free cells, so a null here means addRow did not add the
        // expected row.
        if (curCell == null) {
            throw new RuntimeException("新增行失败");
        }
        cells = new Cell[1];
        cells[0] = curCell;
        return cells;
    }

    public Cell[] getNullCellsForX2() {
        Cell[] cells = new Cell[2];
        // The column stops at COL_COUNT - 2, so each pair stays inside one row, starting at column
        // 0, 1 or 2. Example: if row 0 has only 0_1 and 0_3 free, no pair fits there, and an
        // all-free row 1 yields 1_0 and 1_1. The array is reused, so cells from a failed try are
        // overwritten by the next.
        for (int row_i = 0; row_i < crrentRowCount; row_i++) {
            for (int col_i = 0; col_i < COL_COUNT - 1; col_i++) {
                cells[0] = nullCells.get(row_i + "_" + col_i);
                cells[1] = nullCells.get(row_i + "_" + (col_i + 1));
                if (cells[0] != null && cells[1] != null) {
                    return cells;
                }
            }
        }
        // 找不到合适的cell,新增一行，使用新增行的第0，1列
        int newAddedRowIndex = addRow();
        cells[0] = nullCells.get(newAddedRowIndex + "_" + 0);
        cells[1] = nullCells.get(newAddedRowIndex + "_" + 1);
        if (cells[0] == null || cells[1] == null) {
            throw new RuntimeException("新增行失败");
        }
        return cells;
    }

    /**
     * 查找可用的x4
     *
     * @return x4可用的cell
     */
    public Cell[] getNullCellsForX4() {
        // Looks for a free two-by-two block whose top-left is at row_i and col_i.
        Cell[] cells = new Cell[4];
        for (int row_i = 0; row_i < crrentRowCount; row_i++) {
            // A row is added before the last row is scanned so that row_i + 1 exists. The count
            // grows, so the loop goes on into the new row. Example with three full rows: row 4 is
            // added at row_i 2, nothing fits, row 5 is added at row_i 3, and 3_0, 3_1, 4_0, 4_1
            // are returned. Rows added here stay even if the caller never uses the block.
            if (row_i == crrentRowCount - 1) {
                addRow();
            }
            for (int col_i = 0; col_i < COL_COUNT - 1; col_i++) {
                cells[0] = nullCells.get(row_i + "_" + col_i);
                cells[1] = nullCells.get(row_i + "_" + (col_i + 1));
                cells[2] = nullCells.get((row_i + 1) + "_" + col_i);
                cells[3] = nullCells.get((row_i + 1) + "_" + (col_i + 1));
                if (cells[0] != null && cells[1] != null && cells[2] != null && cells[3] != null) {
                    return cells;
                }
            }
        }
        throw new RuntimeException("遍历完成没有找到合适的cell");
    }

    /**
     * The new row's index is the old count. Example: with 3 rows it creates free cells 3_0 to 3_3,
     * raises the count to 4 and returns 3.
     */
    public int addRow() {
        int firstRowIndex = crrentRowCount;
        //初始化该行
        for (int col_i = 0; col_i < COL_COUNT; col_i++) {
            Cell cell = new Cell(firstRowIndex, col_i);
            nullCells.put(cell.getCellId(), cell);
        }
        crrentRowCount++;
        Log.i(Tag, "新增了一行,打印当前的cell状态");
        printCells();
        return crrentRowCount - 1;
    }

    /**
     * Looks only in usedCells, so a free or out-of-range square gives null.
     */
    public Cell getUsedCellByRowCol(int row_index, int col_index) {
        return usedCells.get(row_index + "_" + col_index);
    }

    /**
     * Gathers the used cells covered by a child's footprint, taking mlp's row and column as its
     * top-left: one cell for x1, the right neighbour too for x2, and the row below as well for x4,
     * in the order top-left, top-right, bottom-left, bottom-right. With fullForType the result is
     * all or nothing, so it is empty unless every covered cell is used; without it, the list holds
     * whichever of them are used. For x1 both branches give the same result.
     */
    public LinkedList<Cell> getUsedCellsByMLP(MetroLayoutParameters mlp, boolean fullForType) {
        LinkedList<Cell> cells = new LinkedList<Cell>();
        Cell curCell = null;
        switch (mlp.metroType) {
            case x1:
                curCell = getUsedCellByRowCol(mlp.rowIndex, mlp.colIndex);
                if (fullForType) {
                    if (curCell != null) cells.add(curCell);
                } else {
                    if (curCell != null) cells.add(curCell);
                }
                break;
            case x2:
                Cell cell0 = getUsedCellByRowCol(mlp.rowIndex, mlp.colIndex);
                Cell cell1 = getUsedCellByRowCol(mlp.rowIndex, mlp.colIndex + 1);
                if (fullForType) {
                    if (cell0 != null && cell1 != null) {
                        cells.add(cell0);
                        cells.add(cell1);
                    }
                } else {
                    if (cell0 != null) cells.add(cell0);
                    if (cell1 != null) cells.add(cell1);
                }
                break;
            case x4:
                Cell cell0_0 = getUsedCellByRowCol(mlp.rowIndex, mlp.colIndex);
                Cell cell0_1 = getUsedCellByRowCol(mlp.rowIndex, mlp.colIndex + 1);
                Cell cell1_0 = getUsedCellByRowCol(mlp.rowIndex + 1, mlp.colIndex);
                Cell cell1_1 = getUsedCellByRowCol(mlp.rowIndex + 1, mlp.colIndex + 1);
                if (fullForType) {
                    if (cell0_0 != null && cell0_1 != null && cell1_0 != null && cell1_1 != null) {
                        cells.add(cell0_0);
                        cells.add(cell0_1);
                        cells.add(cell1_0);
                        cells.add(cell1_1);
                    }
                } else {
                    if (cell0_0 != null) cells.add(cell0_0);
                    if (cell0_1 != null) cells.add(cell0_1);
                    if (cell1_0 != null) cells.add(cell1_0);
                    if (cell1_1 != null) cells.add(cell1_1);
                }
                break;
            default:
                throw new RuntimeException("MetroLayoutParameters  is wrong");

        }
        return cells;
    }

    /**
     * Does the same for free cells through getNullCellByRowCol, passing addrow so that a footprint
     * below the grid adds rows. Columns are checked there, so an x2 at column 3 asks for column 4
     * and throws. With addrow, rows may be added even when the list comes back empty because a
     * covered cell is in use.
     */
    public LinkedList<Cell> getNullCellsByMLP(MetroLayoutParameters mlp, boolean fullForType, boolean addrow) {
        LinkedList<Cell> cells = new LinkedList<Cell>();
        Cell curCell = null;
        switch (mlp.metroType) {
            case x1:
                curCell = getNullCellByRowCol(mlp.rowIndex, mlp.colIndex, addrow);
                if (fullForType) {
                    if (curCell != null) cells.add(curCell);
                } else {
                    if (curCell != null) cells.add(curCell);
                }
                break;
            case x2:
                Cell cell0 = getNullCellByRowCol(mlp.rowIndex, mlp.colIndex, addrow);
                Cell cell1 = getNullCellByRowCol(mlp.rowIndex, mlp.colIndex + 1, addrow);
                if (fullForType) {
                    if (cell0 != null && cell1 != null) {
                        cells.add(cell0);
                        cells.add(cell1);
                    }
                } else {
                    if (cell0 != null) cells.add(cell0);
                    if (cell1 != null) cells.add(cell1);
                }
                break;
            case x4:
                Cell cell0_0 = getNullCellByRowCol(mlp.rowIndex, mlp.colIndex, addrow);
                Cell cell0_1 = getNullCellByRowCol(mlp.rowIndex, mlp.colIndex + 1, addrow);
                Cell cell1_0 = getNullCellByRowCol(mlp.rowIndex + 1, mlp.colIndex, addrow);
                Cell cell1_1 = getNullCellByRowCol(mlp.rowIndex + 1, mlp.colIndex + 1, addrow);
                if (fullForType) {
                    if (cell0_0 != null && cell0_1 != null && cell1_0 != null && cell1_1 != null) {
                        cells.add(cell0_0);
                        cells.add(cell0_1);
                        cells.add(cell1_0);
                        cells.add(cell1_1);
                    }
                } else {
                    if (cell0_0 != null) cells.add(cell0_0);
                    if (cell0_1 != null) cells.add(cell0_1);
                    if (cell1_0 != null) cells.add(cell1_0);
                    if (cell1_1 != null) cells.add(cell1_1);
                }
                break;
            default:
                throw new RuntimeException("MetroLayoutParameters  is wrong");

        }
        return cells;
    }


    public Cell getNullCellByRowCol(int row_index, int col_index, boolean addrow) {
        // Only columns 0 to 3 exist, so a higher column throws rather than giving null.
        if (col_index > COL_COUNT - 1) throw new RuntimeException("col_index>(COL_COUNT-1)");
        Cell curCell = nullCells.get(row_index + "_" + col_index);
        // With addrow, a cell past the last row adds one row and retries. A row three past the end
        // therefore adds three rows. A cell of the grid that is in use gives null, as without addrow.
        if (addrow) {
            if (curCell != null || row_index < crrentRowCount) {
                return curCell;
            } else {
                // 找不到对应的cell,新增一行后重新查找
                addRow();
                return getNullCellByRowCol(row_index, col_index, addrow);
            }
        } else {
            return curCell;
        }
    }

    /**
     * 新增num行，返回新增的标识
     *
     * @return 新增行的索引数组
     */
    public int[] addRows(int num) {
        // Returns the new row indices in order: with 4 rows, num 2 gives {4, 5}. A num of 0 gives
        // an empty array, and a negative num throws NegativeArraySizeException.
        int[] indexs = new int[num];
        for (int i = 0; i < num; i++) {
            indexs[i] = addRow();
        }
        return indexs;
    }


    /**
     * Attaches the view and moves the cell into usedCells. A config is saved only for the cell at
     * the child's own row and column, so an x4 child that takes four cells saves one config, whose
     * first cell id is that cell's id.
     */
    public void useCell(Cell cell, MetroLayoutChildView metroLayoutChildView) {
        Log.i(Tag, metroLayoutChildView.getMLP().metroType + "使用:" + cell.getCellId());
        cell.setView(metroLayoutChildView);
        nullCells.remove(cell.getCellId());
        usedCells.put(cell.getCellId(), cell);

        //使用的是第一个cell ，那么需要进行配置
        MetroLayoutParameters mlp = metroLayoutChildView.getMLP();
        if (mlp.rowIndex == cell.getRow_index() && mlp.colIndex == cell.getCol_index()) {
            MetroConfig config = new MetroConfig(metroLayoutChildView.getMetroButtonName());
            config.setFirstCellId(cell.getCellId());
            config.setLayoutName(metroLayoutChildView.getLayoutName());
            config.setMetroType(mlp.metroType);
            config.setMetroColor(metroLayoutChildView.getMetroColor());
            metroConfigs.addConfig(config);
        }

        printCells();

    }

    /**
     * The cell must hold a view, because the config name is read from it before the view is
     * cleared. When a child's cells are released, removeConfig runs once per cell with the same
     * button name each time.
     */
    public void releseCell(Cell cell) {
        Log.i(Tag, "释放:" + cell.getCellId());
        metroConfigs.removeConfig(cell.getView().getMetroButtonName());
        cell.setView(null);
        usedCells.remove(cell.getCellId());
        nullCells.put(cell.getCellId(), cell);
        printCells();
    }

    /**
     * Logs the ids in both maps after each addRow, useCell and releseCell; the ids come out in
     * HashMap order, not grid order.
     */
    public void printCells() {
        Set<String> nullkeys = nullCells.keySet();
        StringBuilder nullsb = new StringBuilder();
        for (String id : nullkeys) {
            nullsb.append("[" + id + "]");
        }

        Set<String> usedkeys = usedCells.keySet();
        StringBuilder usedsb = new StringBuilder();
        for (String id : usedkeys) {
            usedsb.append("[" + id + "]");
        }

        Log.i(Tag, "未使用的__" + nullkeys.size() + ":" + nullsb.toString());
        Log.i(Tag, "已使用的__" + usedkeys.size() + ":" + usedsb.toString());


    }

    private MetroCellsList() {

    }

    /**
     * Builds the starting rows of free cells and takes the shared MetroConfigs for the layout's
     * context.
     */
    private MetroCellsList(MetroLayout metroLayout) {
        nullCells = new HashMap<String, Cell>();
        usedCells = new HashMap<String, Cell>();

        for (int row_i = 0; row_i < crrentRowCount; row_i++) {
            for (int col_i = 0; col_i < COL_COUNT; col_i++) {
                Cell cell = new Cell(row_i, col_i);
                nullCells.put(cell.getCellId(), cell);
            }
        }
        metroConfigs = MetroConfigs.newInstance(metroLayout.getContext());

    }

    /**
     * Claims the cells in list order; only the cell at the child's own row and column writes a
     * config.
     */
    public void useCells(List<Cell> cells, MetroLayoutChildView metroLayoutChildView) {
        Iterator<Cell> it = cells.iterator();
        while (it.hasNext()) {
            Cell cell = it.next();
            useCell(cell, metroLayoutChildView);
        }
    }

    public void releaseCells(List<Cell> cells) {
        Iterator<Cell> it = cells.iterator();
        while (it.hasNext()) {
            Cell cell = it.next();
            releseCell(cell);
        }
    }

    public int getCrrentRowCount() {
        return crrentRowCount;
    }

    /**
     * Creates a grid only on the first call for a layout, as the HashMap matches it with
     * MetroLayout's equals and hashCode; later calls return the same grid.
     */
    public static MetroCellsList newInstatnce(MetroLayout metroLayout) {
        if (allInstances.get(metroLayout) == null) {
            allInstances.put(metroLayout, new MetroCellsList(metroLayout));
        }
        return allInstances.get(metroLayout);
    }
}
