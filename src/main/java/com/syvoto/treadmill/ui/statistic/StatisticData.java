/*
 * Turns a user's stored exercise pieces into hellocharts combo chart data. The day view is a
 * single line of speed, slope or heart rate, and the month view is one column per piece of
 * distance, time or calorie. currentMode picks the metric and must be set before a fetch.
 * getCurrentData and getMonthData each load pieces from DataManager into mList and then build the
 * chart from it. The month view reads a year and month cursor that the add and dec methods step
 * within fixed limits. Invisible bound lines and columns let the axis range reach limits that the
 * data may not.
 */
package com.syvoto.treadmill.ui.statistic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.lannera.data.DataManager;
import com.lannera.data.ExercisePiece;
import com.lannera.data.database.DBTest;
import com.lannera.machine.MachineManager;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;

/**
 * 数据图表各种类的创建函数
 */
public class StatisticData {
    /**
     * Values for currentMode: 1 to 3 choose the day line chart's metric and 17 to 19 the month
     * column chart's. Each generator treats a value from the other group, or any other value, as
     * its default branch. In that case the day chart plots speed and the month chart plots
     * distance.
     */
    public final static int UI_SPEED = 1;
    public final static int UI_SLOPE = 2;
    public final static int UI_RATE = 3;
    public final static int UI_DISTANCE = 17;
    public final static int UI_TIME = 18;
    public final static int UI_CALORIE = 19;
    private final static int MAX_HEART=180;
    private final boolean hasAxes = false;
    private final boolean hasAxesNames = true;
    private final boolean hasLabels = false;
    private final boolean hasLabelForSelected = false;
    /**
     * The month view starts at the current year and month until the user steps it.
     */
    private int CurrentYear;
    private int CurrentMonth;
    private final int CurrentDay;
    private final Context m_context;
    /**
     * Starts at UI_SPEED. Set it with setCurrentMode before fetching, since the fetch methods read
     * it while building the chart.
     */
    private int currentMode=1;
    /**
     * Holds the pieces from the latest getCurrentData or getMonthData call, and the generate
     * methods read it. Null is allowed and gives a chart with no data points.
     */
    private List<ExercisePiece> mList = null;

    public StatisticData(Context context) {
        m_context = context;
        Calendar c = Calendar.getInstance();
        CurrentYear = c.get(Calendar.YEAR);
        CurrentMonth = c.get(Calendar.MONTH) + 1;
        CurrentDay = c.get(Calendar.DAY_OF_MONTH);
    }

    public int getCurrentYear() {
        return CurrentYear;
    }

    /**
     * Increments only while the year is at most 2099, so repeated calls stop at 2100; the current
     * value is returned either way.
     */
    public int addCurrentYear() {
        if(CurrentYear<=2099) {
            CurrentYear++;
        }
        return CurrentYear;
    }

    /**
     * Decrements only while the year is at least 2013, so the lowest reachable year is 2012.
     */
    public int decCurrentYear() {
        if(CurrentYear>=2013) {
            CurrentYear--;
        }
        return CurrentYear;
    }

    public int getCurrentMonth() {
        return CurrentMonth;
    }

    public int addCurrentMonth() {
        // Clamped at 12 without rolling into the next year; decCurrentMonth likewise stops at 1.
        if(CurrentMonth<12) {
            CurrentMonth++;
        }
        return CurrentMonth;
    }

    public int decCurrentMonth() {
        if(CurrentMonth>1) {
            CurrentMonth--;
        }
        return CurrentMonth;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int mode) {
        currentMode = mode;
    }

    private Date testDate(int day) {
        int year=2015;
        int month=12;
        String str=year+"-"+month+"-"+day;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private String formatDate(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(d);
        iout.println("dts = "+dateStr);
        return dateStr;
    }

    private List<ExercisePiece> maketestdata() {
        List<ExercisePiece> list = new ArrayList<ExercisePiece>();
        for (int i = 1; i < 20; i++) {
                ExercisePiece ep = new ExercisePiece();
                ep.Speed = new Random().nextInt(18);
                ep.Slope = new Random().nextInt(15);
                ep.HeartRate = new Random().nextInt(MAX_HEART);
                ep.Distance = (Math.random() * 400 + 100);
                ep.Time = (31 - i) * 2000;
                ep.Calorie = new Random().nextInt(3000) + 5000;
                ep.Date = testDate(i);
                formatDate(ep.Date);
                list.add(ep);
        }
        return list;
    }

    public ComboLineColumnChartData getCurrentData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); // 获取当前年份
        int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
        int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        // Uses today's date, read fresh here rather than from the stepped CurrentYear and
        // CurrentMonth, and the ID of the user DataManager currently holds.
        mList = DataManager.getInstance(m_context).getUserPieceData(DataManager.getInstance(m_context).getUser().ID, year, month, day);
        return generateCurrentChart();
    }

    public ComboLineColumnChartData getMonthData() {
            DBTest testdb = new DBTest();
        // Queries with the stepped CurrentYear and CurrentMonth and 0 as the day, where
        // getCurrentData passes today's day of month.
        mList = DataManager.getInstance(m_context).
                    getUserPieceData(DataManager.getInstance(m_context).getUser().ID, CurrentYear, CurrentMonth, 0);
        return generateMonthChart();
    }

    /**
     * Builds a one-point invisible line at x 0 whose y is the lower bound for the current mode, so
     * the chart's automatic viewport includes that value even when no data point reaches it. Speed
     * uses the machine's UI minimum divided by 10 through utility.div and slope uses the slope
     * command minimum. Heart rate and any other mode use 0.
     */
    private Line getMinLine() {
        float min=0.0f;
        MachineManager MM=MachineManager.getInstance(m_context);
        switch(currentMode){
            case UI_SPEED:
                min=utility.div(MM.getSpeedUIMin(),10L);
                break;
            case UI_SLOPE:
                min=MM.getSlopeCmdMin();
                break;
            case UI_RATE:
                min=0.0f;
                break;
            default:
                break;
        }
        List<PointValue> lvalues = new ArrayList<PointValue>();
        lvalues.add(new PointValue(0, min));
        Line line = new Line(lvalues);
        line.setColor(Color.TRANSPARENT);
        line.setHasPoints(false);
        line.setStrokeWidth(3);
        return line;
    }

    /**
     * Counterpart of getMinLine for the upper bound: speed maximum divided by 10, slope command
     * maximum, 160 for heart rate, and 0 for other modes. Its transparent colour hides it while
     * its point still stretches the viewport.
     */
    private Line getMaxLine() {
        float max=0.0f;
        MachineManager MM=MachineManager.getInstance(m_context);
        switch(currentMode){
            case UI_SPEED:
                max=utility.div(MM.getSpeedUIMax(),10L)+0.0f;
                break;
            case UI_SLOPE:
                max=MM.getSlopeCmdMax();
                break;
            case UI_RATE:
                max=160.0f;
                break;
            default:
                break;
        }
        List<PointValue> lvalues = new ArrayList<PointValue>();
        lvalues.add(new PointValue(0, max));
        Line line = new Line(lvalues);
        line.setColor(Color.TRANSPARENT);
        line.setHasPoints(false);
        line.setStrokeWidth(3);
        return line;
    }

    /**
     * Builds the orange left axis with a mode-specific name and a SpeedValueFormatter. Because
     * minHeight is 0, every branch ends with scale = maxHeight / maxHeight = 1 and sub = 0. For
     * example, a speed maximum of 18 gives range 18 and scale 18 / 18 = 1, so axis values pass
     * through unchanged and print with no decimals.
     */
    private Axis getAxisLeft() {
        float minHeight=0 ;//结果显示最下面的高度值
        float maxHeight=18;//结果显示最上面的高度值
        float tempoRange=18;
        float scale=tempoRange/maxHeight;
        float sub=minHeight*scale/2;

        MachineManager MM=MachineManager.getInstance(m_context);
        //左边的Y轴
        Axis axisY = new Axis();
        axisY.setTextColor(ChartUtils.COLOR_ORANGE);
        axisY.setMaxLabelChars(4);
        switch(currentMode){
            case UI_SPEED:
                maxHeight=utility.div(MM.getSpeedUIMax(),10L)+0.0f;
                tempoRange=maxHeight-minHeight;
                scale=tempoRange/maxHeight;
                sub=minHeight*scale/2;
                axisY.setName("Km/H");
                axisY.setFormatter(new SpeedValueFormatter(scale, sub, 0));
                break;
            case UI_SLOPE:
                maxHeight=MM.getSlopeCmdMax();
                tempoRange=maxHeight-minHeight;
                scale=tempoRange/maxHeight;
                sub=minHeight*scale/2;
                axisY.setName("度");
                axisY.setFormatter(new SpeedValueFormatter(scale, sub, 0));
                break;
            case UI_RATE:
                maxHeight=MAX_HEART;
                tempoRange=maxHeight-minHeight;
                scale=tempoRange/maxHeight;
                axisY.setName("次/分钟");
                axisY.setFormatter(new SpeedValueFormatter(scale, sub, 0));
                break;
            default:
                maxHeight=utility.div(MM.getSpeedUIMax(),10L)+0.0f;
                tempoRange=maxHeight-minHeight;
                scale=tempoRange/maxHeight;

                axisY.setName("Km/H");
                axisY.setFormatter(new SpeedValueFormatter(scale, sub, 0));
                break;
        }
        return axisY;
    }

    private Axis getAxisBottom() {
        //下面X轴
        Axis axisX = new Axis();
        axisX.setTextColor(ChartUtils.COLOR_ORANGE);
        axisX.setMaxLabelChars(4);
        axisX.setName("时间(分钟)");
        return axisX;
    }

    /**
     * Only the axis name depends on the mode here. No formatter is attached, so the library's
     * default label formatting applies.
     */
    private Axis getAxisLeftM() {
        float minHeight=0 ;//结果显示最下面的高度值
        float maxHeight=1000;//结果显示最上面的高度值
        float tempoRange=1000;
        float scale=tempoRange/maxHeight;
        float sub=minHeight*scale/2;

        //左边的Y轴
        Axis axisY = new Axis();
        axisY.setTextColor(ChartUtils.COLOR_ORANGE);
        axisY.setMaxLabelChars(4);
        switch(currentMode){
            case UI_DISTANCE:
                maxHeight=1000;
                tempoRange=maxHeight-minHeight;
                scale=tempoRange/maxHeight;
                sub=minHeight*scale/2;
                axisY.setName("KM");
                break;
            case UI_TIME:
                maxHeight=50000;
                tempoRange=maxHeight-minHeight;
                scale=tempoRange/maxHeight;
                sub=minHeight*scale/2;
                axisY.setName("分钟");
                break;
            case UI_CALORIE:
                maxHeight=20000;
                tempoRange=maxHeight;
                scale=tempoRange/maxHeight;
                axisY.setName("KCal");
                break;
            default:
                maxHeight=1000;
                tempoRange=maxHeight;
                scale=tempoRange/maxHeight;
                axisY.setName("KM");
                break;
        }
        return axisY;
    }

    private Axis getAxisBottomM() {
        //下面X轴
        Axis axisX = new Axis();
        axisX.setTextColor(ChartUtils.COLOR_ORANGE);
        axisX.setMaxLabelChars(4);
        axisX.setName("日");
        return axisX;
    }

    /**
     * 创建当天数据的折线图({@link ComboLineColumnChartData})
     *
     * @return Generated data.
     */
    private ComboLineColumnChartData generateCurrentChart() {

        // Collects one point per piece, with x the piece's position in mList and y the metric for
        // currentMode. Speed goes through an int cast, which drops any fractional part; slope and
        // heart rate go in as they are. A null or empty list leaves the data line empty, but the
        // two bound lines still set the range.
        List<PointValue> lvalues = new ArrayList<PointValue>();
        List<Line> lines = new ArrayList<Line>();

        if(mList!=null) {
            for (int i = 0; i < mList.size(); i++) {
                ExercisePiece ep = mList.get(i);
                switch(currentMode){
                    case UI_SPEED:
                        lvalues.add(new PointValue(i, (int)ep.Speed));
                        break;
                    case UI_SLOPE:
                        lvalues.add(new PointValue(i, ep.Slope));
                        break;
                    case UI_RATE:
                        lvalues.add(new PointValue(i, ep.HeartRate));
                        break;
                    default:
                        lvalues.add(new PointValue(i, (int)ep.Speed));
                        break;
                }
            }
        }
        Line line = new Line(lvalues);
        line.setColor(Color.CYAN);
        line.setCubic(true);
        line.setHasLabels(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        // Dashes of 20 pixels drawn and 10 pixels skipped, with a phase of 1.
        line.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1));
        line.setSquare(true);
        //设置填充  默认是false
        line.setFilled(true);
        // The data line is added first, then the two transparent bound lines, so index 0 of the
        // line list is the visible series.
        lines.add(line);
        lines.add(getMinLine());
        lines.add(getMaxLine());

        LineChartData linedata = new LineChartData(lines);

        // Null column data makes this a line-only combo chart. The bottom axis is cleared just
        // below, so only the left axis shows.
        ComboLineColumnChartData data = new ComboLineColumnChartData(null, linedata);

        data.setAxisXBottom(null);
        data.setAxisYLeft(getAxisLeft());
        return data;
    }

    /**
     * 创建月度数据的柱状图({@link ComboLineColumnChartData})
     *
     * @return Generated data.
     */
    private ComboLineColumnChartData generateMonthChart() {

        // The loop runs 33 times and advances i only when a piece is taken, so at most 33 pieces
        // become columns and later ones are dropped. With 5 pieces, iterations 0 to 4 add columns
        // and the remaining 28 add nothing.
        int numColumns=33;
        List<Column> columns = new ArrayList<Column>();
        ExercisePiece piece = null;
        // 开头放一个透明的零值柱子
        List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
        values.add(new SubcolumnValue( 0, Color.TRANSPARENT));
        Column column = new Column(values);
        column.setHasLabels(false);
        column.setHasLabelsOnlyForSelected(false);
        columns.add(column);
        if(mList!=null) {
            int i=0;
            for (int dayIndex = 0; dayIndex < numColumns; ++dayIndex) {
                if(i<mList.size()){
                    piece=mList.get(i);
                }
                else{
                    piece=null;
                }
                if(piece!=null) {
                    i++;
                    values = new ArrayList<SubcolumnValue>();
                    switch (currentMode) {
                        case UI_DISTANCE:
                            // Each data column gets one subcolumn coloured by
                            // ChartUtils.pickColor(). Its value is distance, time or calorie
                            // depending on the mode.
                            values.add(new SubcolumnValue( (float)piece.Distance, ChartUtils.pickColor()));
                            break;
                        case UI_TIME:
                            values.add(new SubcolumnValue( piece.Time, ChartUtils.pickColor()));
                            break;
                        case UI_CALORIE:
                            values.add(new SubcolumnValue( (float)piece.Calorie, ChartUtils.pickColor()));
                            break;
                        default:
                            values.add(new SubcolumnValue( (float)piece.Distance, ChartUtils.pickColor()));
                            break;
                    }
                    column = new Column(values);
                    column.setHasLabels(false);
                    column.setHasLabelsOnlyForSelected(false);
                    columns.add(column);
                }
            }
        }

        // 结尾放一个透明的最大值柱子，用于固定纵轴范围
        values = new ArrayList<SubcolumnValue>();
        // For a mode outside 17 to 19, this trailing column gets no subcolumn value at all.
        switch (currentMode) {
            case UI_DISTANCE:
                values.add(new SubcolumnValue( 1000, Color.TRANSPARENT));
                break;
            case UI_TIME:
                values.add(new SubcolumnValue( 50000, Color.TRANSPARENT));
                break;
            case UI_CALORIE:
                values.add(new SubcolumnValue( 20000, Color.TRANSPARENT));
                break;
            default:
                break;
        }
        column = new Column(values);

        column.setHasLabels(false);
        column.setHasLabelsOnlyForSelected(false);
        columns.add(column);

        // With 5 pieces the list holds 7 columns: the leading zero column, five data columns and
        // the trailing bound column.
        ColumnChartData columndata = new ColumnChartData(columns);
        // Null line data makes this a column-only combo chart.
        ComboLineColumnChartData data = new ComboLineColumnChartData(columndata, null);
        data.setAxisXBottom(null);
        data.setAxisYLeft(getAxisLeftM());
        return data;
    }

    /**
     * 格式化坐标轴
     */
    private static class SpeedValueFormatter extends SimpleAxisValueFormatter {
        private float scale = 1;

        private float sub = 0;

        private int decimalDigits = 1;

        public SpeedValueFormatter(float scale, float sub, int decimalDigits) {
            this.scale = scale;
            this.sub = sub;
            this.decimalDigits = decimalDigits;

        }

        @Override
        public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int autoDecimalDigits) {
            value = (value + sub) / scale;
            return super.formatValueForAutoGeneratedAxis(formattedValue, value, decimalDigits);
        }
    }

}
