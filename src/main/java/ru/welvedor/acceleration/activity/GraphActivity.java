package ru.welvedor.acceleration.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.welvedor.acceleration.DB;
import ru.welvedor.acceleration.DBImpl;
import ru.welvedor.acceleration.R;
import ru.welvedor.acceleration.model.Measurement;

/**
 * Draws one speed curve per measurement whose ids arrive in the "LIST_SELECTED_ID" extra. Time
 * runs along X and speed along Y.
 */
public class GraphActivity extends ActionBarActivity {
    /** Название лога.*/
    private static final String LOG_TAG = "logGraphActivity";
    /** отладка.*/
    private static final boolean IS_DEBUG = false;
    /** отладка класса.*/
    private static final boolean IS_THIS_CLASS_DEBUG = true;

    private String xAxis, yAxis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        xAxis = getString(R.string.xAxisAcc);
        yAxis = getString(R.string.yAxisAcc);

        // Создаем основную разметку
        LinearLayout graph = new LinearLayout(this);
        graph.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // получаем список выбранных измерений
        Bundle b = getIntent().getExtras();
        // The intent must carry this long array, or b or the array is null here. Every id must
        // exist and have at least one point, since drawing indexes the last point of each curve.
        long[] listSelectedId = b.getLongArray("LIST_SELECTED_ID");
        DB db = new DBImpl(this);
        db.open();
        // Ends as the length of the longest point list. Shorter curves use only the first entries
        // of xValues.
        int max = 0;
        List<Measurement> measurements = new ArrayList<Measurement>();
        for (long id : listSelectedId){
            // получаем измерение заданное по id
            Measurement measurement = db.getMeasurementById(id);
            List<Float> points = measurement.getListPoints();
            int size = points.size();
            if (size > max) {
                max = size;
            }
            measurements.add(measurement);
        }
        db.close();
        float[] xValues = new float[max];
        // X values step 0.1 s to match the 100 ms point spacing. 30 points give 0 to about 2.9,
        // and the float sums drift slightly.
        float count = 0;
        for(int i=0; i<max; i++){
            xValues[i] = count;
            count += 0.1f;
        }
        GraphView graphView = new GraphView(this, measurements, xValues);
        graph.addView(graphView, param);

        setContentView(graph);
    }

    /**
     * Задание вывода графика
     */
    public class GraphView extends View{
        private List<Measurement> measurements;
        private Paint paint;
        private List<float[]> listYValues;
        private float[] xValues;

        private int PADDING_X, PADDING_Y, TEXT_SIZE;
        private float minX, minY, maxX, maxY, locYAxis, locXAxis;

        /**
         * Установка значений для оси координат
         * @param context
         * @param measurements список измерений
         * @param xValues массив значений оси X
         */
        public GraphView(Context context, List<Measurement> measurements, float[] xValues) {
            super(context);
            this.measurements = measurements;
            this.xValues = xValues;
            // получаем переменные для оси у
            listYValues = getListYValues(measurements);
            // получаем массив для задания значений осей координат
            float[] axesParam = getAxesParam(xValues, listYValues);
            minX = axesParam[0];
            minY = axesParam[1];
            maxX = axesParam[2];
            maxY = axesParam[3];
            locXAxis = axesParam[4];
            locYAxis = axesParam[5];

            paint = new Paint();

            boolean horizontal = false;
            // если устройство горизонтальное
            if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
                horizontal = true;
            }
            Point sizeScreen = new Point();
            getWindowManager().getDefaultDisplay().getSize(sizeScreen);

            // Paddings and text size are tuned for 720x1280 portrait or 1280x720 landscape and
            // scaled to the real screen. A 1080x1920 portrait screen gives scale 1.5 on both axes.
            // Each dimension is truncated to int before scaling.
            float scaleX = sizeScreen.x / (float)(horizontal?1280:720);
            float scaleY = sizeScreen.y / (float)(horizontal?720:1280);

            PADDING_X = Math.round((int)getResources().getDimension(R.dimen.graph_padding) * scaleX);
            PADDING_Y = Math.round((int)getResources().getDimension(R.dimen.graph_padding) * scaleY);
            TEXT_SIZE = Math.round((int)getResources().getDimension(R.dimen.graph_size_text) * scaleY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // высота и ширина view
            float viewHeight = getHeight();
            float viewWidth = getWidth();
            // toPixel counts from the bottom-left. Every Y result is drawn as viewHeight - y to
            // flip it to canvas coordinates.
            int[] x = toPixel(viewWidth, minX, maxX, xValues);
            int yAx = toPixelInt(viewHeight, minY, maxY, locXAxis);
            int xAx = toPixelInt(viewWidth, minX, maxX, locYAxis);
            canvas.drawARGB(255, 255, 255, 255);

            // Выравнивание по правому краю
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(TEXT_SIZE);
            paint.setColor(Color.BLACK);
            // Y labels go every 10 units below ceil(maxY), starting at 10 so that 0 is not
            // printed. X labels go every 2 seconds.
            for(int i=10; i < Math.ceil(maxY); i+=10) {
                canvas.drawText(i+"", xAx-PADDING_X, viewHeight - toPixelInt(viewHeight, minY, maxY, i) + TEXT_SIZE/2, paint);
            }
            // Выравнивание по центру
            paint.setTextAlign(Paint.Align.CENTER);
            for(int i=0; i < Math.ceil(maxX); i+=2) {
                canvas.drawText(i+"", toPixelInt(viewWidth, minX, maxX, i), viewHeight - yAx + TEXT_SIZE + PADDING_Y, paint);
            }
            canvas.drawText(yAxis, xAx, TEXT_SIZE + PADDING_Y, paint);
            // Выравнивание по правому краю
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(xAxis, viewWidth-PADDING_X, viewHeight - yAx + TEXT_SIZE*2 + PADDING_Y*2, paint);
            // рисование разметки мелкая
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1);
            // Minor grid lines run every 2 speed units and every 0.2 s. The major grid below runs
            // every 10 units and every second.
            for(int i=0; i < Math.ceil(maxY); i+=2) {
                // по оси X
                canvas.drawLine(xAx, viewHeight - toPixelInt(viewHeight, minY, maxY, i),
                        toPixelInt(viewWidth, minX, maxX, (int)Math.ceil(maxX)),
                        viewHeight - toPixelInt(viewHeight, minY, maxY, i),
                        paint);
            }
            for(float i=0; i < Math.ceil(maxX); i+=0.2f) {// по оси Y
                // Vertical lines end at toPixelInt(viewHeight, ..., 0), used unflipped. With minY
                // 0 that is 10% of the height from the top, the upper edge of the plot area.
                canvas.drawLine(toPixelInt(viewWidth, minX, maxX, i), viewHeight - yAx,
                        toPixelInt(viewWidth, minX, maxX, i),
                        toPixelInt(viewHeight, minY, maxY, 0),
                        paint);
            }
            // рисование разметки крупная
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(2);
            for(int i=0; i < Math.ceil(maxY); i+=10) {
                // по оси X
                canvas.drawLine(xAx, viewHeight - toPixelInt(viewHeight, minY, maxY, i),
                        toPixelInt(viewWidth, minX, maxX, (int)Math.ceil(maxX)),
                        viewHeight - toPixelInt(viewHeight, minY, maxY, i),
                        paint);
            }
            for(int i=1; i < Math.ceil(maxX)+1; i++) {
                // по оси Y
                canvas.drawLine(toPixelInt(viewWidth, minX, maxX, i), viewHeight - yAx,
                        toPixelInt(viewWidth, minX, maxX, i),
                        toPixelInt(viewHeight, minY, maxY, 0),
                        paint);
            }
            paint.setStrokeWidth(3);
            // Рисование оси Х
            canvas.drawLine(xAx, viewHeight - yAx, viewWidth - PADDING_X, viewHeight - yAx, paint);
            // Рисование оси Y
            canvas.drawLine(xAx, TEXT_SIZE + PADDING_Y * 2, xAx, viewHeight - yAx, paint);
            // рисования стрелочек
            canvas.drawLine(viewWidth - PADDING_X, viewHeight - yAx, viewWidth - PADDING_X * 2, viewHeight - yAx - PADDING_X,  paint);
            canvas.drawLine(viewWidth - PADDING_X, viewHeight - yAx, viewWidth - PADDING_X * 2, viewHeight - yAx + PADDING_X,  paint);
            canvas.drawLine(xAx, TEXT_SIZE + PADDING_Y * 2, xAx - PADDING_X, TEXT_SIZE + PADDING_Y * 4, paint);
            canvas.drawLine(xAx, TEXT_SIZE + PADDING_Y * 2, xAx + PADDING_X, TEXT_SIZE + PADDING_Y * 4, paint);

            int color = 0;
            paint.setTextSize(TEXT_SIZE);
            paint.setTextAlign(Paint.Align.CENTER);
            // рисование графиков для списка измерений
            for(int j=0; j<listYValues.size(); j++) {
                // получаем значения оси y
                int[] y = toPixel(viewHeight, minY, maxY, listYValues.get(j));
                // Colours cycle blue, red, green, magenta, so the fifth curve is blue again.
                switch (++color){
                    case 1:
                        paint.setColor(Color.BLUE);
                        break;
                    case 2:
                        paint.setColor(Color.RED);
                        break;
                    case 3:
                        paint.setColor(Color.GREEN);
                        break;
                    case 4:
                        paint.setColor(Color.MAGENTA);
                        color = 0;
                        break;
                }
                // Joins consecutive points, so a one-point curve draws no segment. x is at least
                // as long as y because xValues is sized by the longest curve.
                for (int i = 0; i < y.length - 1; i++) {
                    canvas.drawLine(x[i], viewHeight - y[i], x[i + 1], viewHeight - y[i + 1], paint);
                }
                // номер измерения выводить у самой правой точки графика
                canvas.drawText(" " + measurements.get(j).getId(), x[y.length - 1], viewHeight - y[y.length - 1] - PADDING_Y, paint);
            }
        }

        /**
         * Получить массив пикселей
         * @param value входящий массив
         * @param pixels размер области рисования в пикселях
         * @param min минимальное значение оси
         * @param max максимальное значение оси
         * @return полученный массив
         */
        private int[] toPixel(float pixels, float min, float max, float[] value){
            int[] pint = new int[value.length];
            for(int i=0; i<value.length; i++){
                // Maps into the middle 80% of the size with a 10% margin on each side. With pixels
                // 1000, min 0, max 50 and value 25: 100 + 0.5 * 800 = 500. max must differ from
                // min, or the float division yields NaN or infinity.
                pint[i] = (int)(0.1*pixels + (value[i]-min)/(max-min)*0.8*pixels);
            }
            return pint;
        }

        /**
         * Преобразование значения в пиксели
         * @param pixels размер области рисования в пикселях
         * @param min минимальное значение
         * @param max максимальное значение
         * @param value значение
         * @return целое число в пикселях
         */
        private int toPixelInt(float pixels, float min, float max, float value){
            // Same mapping as toPixel for a single value.
            return (int)(0.1*pixels + (value-min)/(max-min)*0.8*pixels);
        }

        /**
         * Получить список значений оси y
         * @param measurements список результатов
         * @return список значений оси y
         */
        private List<float[]> getListYValues(List<Measurement> measurements){
            List<float[]> listYValues = new ArrayList<>();
            for(Measurement ms : measurements) {
                List<Float> points = ms.getListPoints();
                float[] yValues = new float[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    yValues[i] = points.get(i);
                }
                listYValues.add(yValues);
            }
            return listYValues;
        }

        /**
         * Получить сведения об осях координат
         * @param xValues значения оси x
         * @param listYValues список значений оси y
         * @return массив с минимальными и максимальными значениями и координатами осей
         */
        private float[] getAxesParam(float[] xValues, List<float[]> listYValues){
            // Result layout: [0] min X, [1] min Y, [2] max X, [3] max Y, [4] the Y value where the
            // X axis is drawn, [5] the X value where the Y axis is drawn. Both minimums are fixed
            // at 0, so both axes sit at 0.
            float[] param = {0, 0, 0, 0, 0, 0};
            float mY = 0;
            int iMax = 0;
            // Finds the list holding the largest speed over all curves, so max Y covers every
            // curve. If no value exceeds 0, the first list is used. An empty list of curves makes
            // get(iMax) throw.
            for(int j=0; j<listYValues.size(); j++) {
                float[] yValues = listYValues.get(j);
                for (float f : yValues) {
                    if (f > mY) {
                        iMax = j; // сохраняем порядковый номер списка с максимальным значением
                        mY = f;
                    }
                }
            }
            param[0] = 0;                           // задание минимума для оси X
            param[1] = 0;                           // задание минимума для оси Y
            param[2] = getMax(xValues);             //задание максимального значения для оси x
            param[3] = getMax(listYValues.get(iMax));//задание максимального значения для оси y
            // расчет координаты оси Y
            if (param[0] >= 0) {
                param[5] = param[0];
            } else if (param[0] < 0 && param[2] >= 0) {
                param[5] = 0;
            } else {
                param[5] = param[2];
            }
            // расчет координаты оси X
            if (param[1] >= 0) {
                param[4] = param[1];
            } else if (param[1] < 0 && param[3] >= 0) {
                param[4] = 0;
            } else {
                param[4] = param[3];
            }
            return param;
        }

        /**
         * Нахождение максимального значения в массиве
         * @param value входящий массив
         * @return максимальное значение
         */
        private float getMax(float[] value){
            // value must not be empty, or value[0] throws.
            float max = value[0];
            for(float f : value){
                if(f > max) max = f;
            }
            return max;
        }
    }

}
