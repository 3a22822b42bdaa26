/*
 * Holds one square of the metro grid: its row, its column, an id built from them as row,
 * underscore, column (row 2, column 3 gives "2_3"), and the view placed on it, which is null while
 * the square is free.
 */
package com.syvoto.treadmill.ui.dynamicmetro;

/**
 * 网格单元
 *
 * @ClassName: Cell
 */
public class Cell {
    private int col_index;
    private int row_index;
    private String cellId;
    private MetroLayoutChildView view;

    public Cell(int row_index, int col_index) {
        super();
        this.row_index = row_index;
        this.col_index = col_index;
        this.cellId = row_index + "_" + col_index;
    }

    public MetroLayoutChildView getView() {
        return view;
    }

    public void setView(MetroLayoutChildView view) {
        this.view = view;
    }

    public String getCellId() {
        return cellId;
    }

    public int getCol_index() {
        return col_index;
    }

    public int getRow_index() {
        return row_index;
    }


}
