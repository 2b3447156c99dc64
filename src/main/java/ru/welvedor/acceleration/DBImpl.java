package ru.welvedor.acceleration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.welvedor.acceleration.model.Measurement;

/**
 * SQLite storage with two tables: one row per measurement and its graph points in a separate
 * table, linked through measurement_id.
 */
public class DBImpl implements DB {
    /** отладка.*/
    private static final boolean IS_DEBUG = false;
    /** отладка класса.*/
    private static final boolean IS_THIS_CLASS_DEBUG = true;
    /** Название лога.*/
    static final String LOG_TAG = "logDBImpl";

    /** Имя файла базы данных.*/
    public static final String DB_NAME = "acceleration.db";
    /** Версия базы данных.*/
    public static final int DB_VERSION = 3;

    /** Название таблицы с результатами.*/
    public static final String DB_TABLE_MEASUREMENT = "measurement";
    /** Название поля ID.*/
    public static final String KEY_ID = "_id";
    /** Название поля с датой и временем измерения.*/
    public static final String KEY_MEASUREMENT_DATE = "date";
    /** Название поля с максимальной скоростью измерения.*/
    public static final String KEY_MEASUREMENT_TARGET_SPEED = "target_speed";
    /** Название поля с результатом измерения.*/
    public static final String KEY_MEASUREMENT_RESULT = "result_time";

    /** Название таблицы с результатами измерений - точками графика.*/
    public static final String DB_TABLE_POINT = "point";
    /** Название поля с id результата.*/
    public static final String KEY_POINT_MEASUREMENT_ID = "measurement_id";
    /** Название поля с значением точки графика.*/
    public static final String KEY_POINT_VALUE = "value";

    /**
     * Set only by open(). Every query and close() dereferences it, so open() must be called first
     * and close() once at the end.
     */
    private SQLiteDatabase db;
    private DBOpenHelper dbOpenHelper;

    public DBImpl(Context ctx){
        dbOpenHelper = new DBOpenHelper(ctx, DB_NAME, DB_VERSION);
    }

    /**
     * открываем подключение
     */
    public void open() throws SQLiteException {
        // The first open creates the file through onCreate or upgrades it through onUpgrade. A
        // failed open is printed and rethrown to the caller.
        try {
            db = dbOpenHelper.getWritableDatabase();
        } catch(SQLiteException ex){
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * закрываем подключение
     */
    public void close(){
        db.close();
    }

    /**
     * получить все данные из таблицы
     * @return возвращает результат запроса
     */
    public Cursor getAllMeasurement() {
        // Newest first, because autoincrement ids grow with every insert. The caller owns the
        // returned cursor and must close it.
        return db.query(DB_TABLE_MEASUREMENT, new String[] {KEY_ID, KEY_MEASUREMENT_DATE, KEY_MEASUREMENT_TARGET_SPEED, KEY_MEASUREMENT_RESULT},
                null, null, null, null, KEY_ID + " desc");
    }

    /**
     * получить заданные данные по ID
     * @param id уникальный номер измерения
     * @return объект измерение
     */
    public Measurement getMeasurementById(long id){
        long date;
        int targetSpeed;
        float result;
        Cursor cursorMeasurement = db.query(DB_TABLE_MEASUREMENT, new String[] {KEY_ID, KEY_MEASUREMENT_DATE, KEY_MEASUREMENT_TARGET_SPEED, KEY_MEASUREMENT_RESULT},
                KEY_ID + "=" + id, null, null, null, null, null);
        // A missing id throws SQLException, so callers never get null back.
        if (cursorMeasurement.getCount()==0 || !cursorMeasurement.moveToFirst()) {
            cursorMeasurement.close();
            throw new SQLException("No to do item found for row: " + id);
        } else {
            date = cursorMeasurement.getLong(cursorMeasurement.getColumnIndex(KEY_MEASUREMENT_DATE));
            targetSpeed = cursorMeasurement.getInt(cursorMeasurement.getColumnIndex(KEY_MEASUREMENT_TARGET_SPEED));
            result = cursorMeasurement.getFloat(cursorMeasurement.getColumnIndex(KEY_MEASUREMENT_RESULT));
        }
        cursorMeasurement.close();
        // The list is empty, not null, when the measurement has no stored points.
        List<Float> listPoints = new ArrayList<Float>();
        // получить точки графика для заданного измерения
        Cursor cursorPoints = db.query(DB_TABLE_POINT, new String[] {KEY_ID, KEY_POINT_MEASUREMENT_ID, KEY_POINT_VALUE},
                KEY_POINT_MEASUREMENT_ID + "=" + id, null, null, null, KEY_ID, null);
        // Reads every row once. moveToFirst is false on an empty result, so the loop is skipped.
        if(cursorPoints.moveToFirst()) {
            while(true){
                listPoints.add(cursorPoints.getFloat(cursorPoints.getColumnIndex(KEY_POINT_VALUE)));
                if(cursorPoints.moveToNext() == false) break;
            }
        }
        cursorPoints.close();
        return new Measurement(id, date, targetSpeed, result, listPoints);
    }

    /**
     * Добавить запись в таблицу
     * @param measurement объект измерение
     * @return возвращает ID добавленной записи
     */
    public long insertMeasurement(Measurement measurement){
        // db.insert returns -1 on failure. In that case no points are written and -1 is returned.
        long newId;
        // помещаем данные в контейнер
        ContentValues cv = new ContentValues();
        // Пара "ключ-значение": ключ - название столбца, значение - данные
        cv.put(KEY_MEASUREMENT_DATE, measurement.getDate());
        // Пара "ключ-значение": ключ - название столбца, значение - данные
        cv.put(KEY_MEASUREMENT_TARGET_SPEED, measurement.getTargetSpeed());
        // Пара "ключ-значение": ключ - название столбца, значение - данные
        cv.put(KEY_MEASUREMENT_RESULT, measurement.getResult());
        // добавляем результат измерений в таблицу
        newId = db.insert(DB_TABLE_MEASUREMENT, null, cv);

        // Для каждой записи результата измерений вставить точки графика
        if (newId >= 0) {
            // The null check runs after the measurement row is already inserted. A null list
            // therefore leaves that row stored with no points, and this method throws.
            List<Float> points = measurement.getListPoints();
            // помещаем данные в контейнер
            cv = new ContentValues();
            if (points == null) {
                throw new NullPointerException("points must not be null");
            }
            // One ContentValues is reused, and both keys are overwritten on every pass. Each point
            // is a separate insert outside any transaction.
            for (float point : points) {
                // Пара "ключ-значение": ключ - название столбца для ссылки на запись результата, значение - id записи
                cv.put(KEY_POINT_MEASUREMENT_ID, newId);
                // Пара "ключ-значение": ключ - название столбца со значением точки, значение - значение точки графика
                cv.put(KEY_POINT_VALUE, point);
                // добавляем точку графика в таблицу
                db.insert(DB_TABLE_POINT, null, cv);
            }
        }
        return newId;
    }

    /**
     * Удаление записи из таблицы
     * @param rowId уникальный номер записи
     * @return true - успешно удалена, false - ошибка
     */
    public boolean removeMeasurement(long rowId){
        // Stays 0 if the delete throws, so an error reports the same as a missing row.
        int countMeasurement = 0;
        try {
            countMeasurement = db.delete(DB_TABLE_MEASUREMENT, KEY_ID + "=" + rowId, null);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Points are deleted only after their measurement row is deleted. A failure here is
        // printed and does not change the returned value.
        if(countMeasurement > 0) {
            // Если результат измерения удален успешно, удаляем точки графика
            try {
                db.delete(DB_TABLE_POINT, KEY_POINT_MEASUREMENT_ID + "=" + rowId, null);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return countMeasurement>0;
    }

    /**
     * Класс помощник для работы с базой данных
     */
    static class DBOpenHelper extends SQLiteOpenHelper {
        /** Создание таблицы с результатами */
        private static final String DATABASE_CREATE_TABLE_MEASUREMENT = "create table " +
                DB_TABLE_MEASUREMENT + " ("
                + KEY_ID + " integer primary key autoincrement, "
                + KEY_MEASUREMENT_DATE + " long, "
                + KEY_MEASUREMENT_TARGET_SPEED + " integer, "
                + KEY_MEASUREMENT_RESULT + " real);";
        /** Создание таблицы с точками графика */
        private static final String DATABASE_CREATE_TABLE_POINT = "create table " +
                DB_TABLE_POINT + " ("
                + KEY_ID + " long, "
                + KEY_POINT_MEASUREMENT_ID + " integer, "
                + KEY_POINT_VALUE + " real);";

        /**
         * A null cursor factory gives the default cursors.
         */
        public DBOpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        /**
         * Runs only when the database file does not exist yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // создаем таблицу с результатами измерений
            db.execSQL(DATABASE_CREATE_TABLE_MEASUREMENT);
            // создаем таблицу с точками графика для каждого результата измерений
            db.execSQL(DATABASE_CREATE_TABLE_POINT);
        }

        /**
         * Runs whenever DB_VERSION is raised. Both tables are dropped and recreated, so all stored
         * measurements and points are lost. The drops must come first because onCreate uses plain
         * create table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MEASUREMENT);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_POINT);
            onCreate(db);
        }
    }
}
