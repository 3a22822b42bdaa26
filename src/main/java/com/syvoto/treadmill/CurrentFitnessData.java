/*
 * Holds the data for a chart of a planned workout: each planned piece is drawn as a column, and
 * recorded slope samples are drawn as a line over the columns. reset installs a bulk, resizes the
 * sample queue to that bulk's piece count and clears the current piece. addIndex or setIndex then
 * move the current piece, and addEP appends samples. generateData reads all three pieces of state
 * to build a combined column and line chart. Callers normally share the one instance from
 * getInstance.
 */
package com.syvoto.treadmill;

import android.graphics.Color;

import com.lannera.data.ExercisePiece;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.utility.iFIFO;
import com.lannera.utility.iFIFOImpl;
import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;

public class CurrentFitnessData {
    private iFIFO<ExercisePiece> FitnessData;
    private static CurrentFitnessData gCD=null;
    private TimeBulkArray.TimeBulk timeBulk=null;
    /**
     * A value of -1 means no piece is current yet, so generateData draws every column in the
     * "upcoming" colour.
     */
    private int pieceIndex=-1;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards. The
     * constructor is still public, so other code can make separate instances.
     */
    public static CurrentFitnessData getInstance(){
        if (gCD==null)
            gCD=new CurrentFitnessData();
        return gCD;
    }
    public CurrentFitnessData(){
      FitnessData = new iFIFOImpl<ExercisePiece>(10);
    }

    public void reset(TimeBulkArray.TimeBulk tb){
        timeBulk=tb;
        // Falls back to a queue capacity of 10 when no bulk is given, the same size the
        // constructor uses.
        int count = 10;

        if (timeBulk!=null)
            count = timeBulk.getPieceCount();

        // Replacing the queue drops every sample recorded for the previous bulk, so the line
        // starts again from x = 0.
        FitnessData = new iFIFOImpl<ExercisePiece>(count);
        pieceIndex=-1;
    }

    public void setBulk(TimeBulkArray.TimeBulk tb){
        // Unlike reset, this keeps both the existing samples and the current piece index.
        timeBulk=tb;
    }

    public void addIndex(){
        pieceIndex++;
    }

    public void setIndex(int index){
       pieceIndex=index;
    }

    public void addEP(ExercisePiece ep){
        FitnessData.addLastSafe(ep);
    }

    public ComboLineColumnChartData generateData() {
        List<Column> columns = new ArrayList<Column>();
        iout.println("CurrentFitnessData generateData pieceIndex="+pieceIndex);
        if (timeBulk!=null) {
            for (int i = 0; i < timeBulk.getPieceCount(); ++i) {
                List<SubcolumnValue> svalues = new ArrayList<SubcolumnValue>();

                TimeBulkArray.TimePiece tp=timeBulk.getPiece(i);
                // Colours each column by its position relative to pieceIndex. With pieceIndex = 2
                // and five pieces, columns 0 and 1 are light gray, column 2 is red, and columns 3
                // and 4 are blue.
                if (i<pieceIndex){
                    // The stored Speed is divided by 10 to give the column height, so a Speed of
                    // 65 is drawn at 6.5.
                    svalues.add(new SubcolumnValue(tp.Speed/10.0f,Color.LTGRAY));
                }else if (i==pieceIndex){
                    svalues.add(new SubcolumnValue(tp.Speed/10.0f,Color.RED));
                }else {
                    svalues.add(new SubcolumnValue(tp.Speed/10.0f,Color.BLUE));
                }
                Column column = new Column(svalues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }

        List<PointValue> lvalues = new ArrayList<PointValue>();
        List<Line> lines = new ArrayList<Line>();;

        // Each sample's x value is its position in the queue and its y value is its Slope. An
        // empty queue still produces one line, which has no points.
        for (int j = 0; j < FitnessData.size(); ++j) {
            lvalues.add(new PointValue(j,FitnessData.get(j).Slope));
        }

        Line line = new Line(lvalues);
        line.setColor(Color.GREEN);
        line.setCubic(true);
        line.setHasLabels(false);
        line.setHasLines(true);
        line.setHasPoints(false);
        lines.add(line);
        LineChartData linedata=new LineChartData(lines);

        ColumnChartData columndata=new ColumnChartData(columns);

        ComboLineColumnChartData data = new ComboLineColumnChartData(columndata,linedata);

        // Both axes are removed, so the chart shows bars and line only.
        data.setAxisXBottom(null);
        data.setAxisYLeft(null);

        return data;
    }

}
