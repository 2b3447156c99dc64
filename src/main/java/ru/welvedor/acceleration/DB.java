package ru.welvedor.acceleration;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import ru.welvedor.acceleration.model.Measurement;

/**
 * Интерфейс для работы с базой данных
 */
public interface DB {
    /**
     * открываем подключение
     * @throws SQLiteException
     */
    void open() throws SQLiteException;

    /**
     * закрываем подключение
     */
    void close();

    /**
     * получить все данные из таблицы
     * @return возвращает результат запроса
     */
    Cursor getAllMeasurement();

    /**
     * получить заданные данные по ID
     * @param id уникальный номер измерения
     * @return объект измерение
     */
    Measurement getMeasurementById(long id);

    /**
     * Добавить запись в таблицу
     * @param measurement объект измерение
     * @return возвращает ID добавленной записи
     */
    long insertMeasurement(Measurement measurement);

    /**
     * Удаление записи из таблицы
     * @param rowId уникальный номер записи
     * @return true - успешно удалена, false - ошибка
     */
    boolean removeMeasurement(long rowId);
}
