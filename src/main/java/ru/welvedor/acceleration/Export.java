/*
 * Builds an Excel workbook from the chosen measurements and saves it to external storage. Work
 * happens only in the constructor: it loads the label strings, reads each measurement by id from
 * the database, gives each one its own sheet filled by fillAcc, then writes one .xls file and
 * shows a toast with the outcome. fillAcc reads the DATE, TIME and SPEED labels, so the
 * constructor must set them before any sheet is filled.
 */
package ru.welvedor.acceleration;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import ru.welvedor.acceleration.model.Measurement;

/**
 * Класс для записи результатов в файл excel
 */
public class Export {
    private String TIME, SPEED, DATE;
    private SimpleDateFormat sdfHead = new SimpleDateFormat("dd/MM/yy_HH:mm");

    /**
     * Everything runs synchronously in the constructor on the calling thread, including database
     * reads and file writing.
     */
    public Export(Context context, long[] listSelectedId) {
        // сведения об используемом формате даты и времени
        SimpleDateFormat sdfFileName = new SimpleDateFormat("ddMMyyyy_HH-mm-ss");
        // переменная, ссылающаяся на книгу
        HSSFWorkbook osExcelWB = new HSSFWorkbook();
        TIME = context.getString(R.string.excel_time);
        SPEED = context.getString(R.string.excel_speed);
        DATE = context.getString(R.string.excel_date);
        String MESSAGE_SUCCESS = context.getString(R.string.excel_message_success);
        String MESSAGE_FAILED = context.getString(R.string.excel_message_failed);

        // The database stays open only while sheets are built. If an id has no row,
        // getMeasurementById throws, the finally block still closes the database, and no file is
        // written.
        DB db = new DBImpl(context);
        db.open();
        try {
            for(long id : listSelectedId){
                Measurement measurement = db.getMeasurementById(id);
                // Each sheet is named after the measurement id, so id 42 gives a sheet named "42".
                HSSFSheet osExcelSheet = osExcelWB.createSheet(id + "");
                fillAcc(measurement, osExcelSheet);
            }
        } finally {
            db.close();
        }

        FileOutputStream fileoutput = null;
        try {
            // рабочая директория на устройстве хранения
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            // Names differ only by the second they are made, following the pattern
            // ddMMyyyy_HH-mm-ss.
            String fileName = "results_" + sdfFileName.format(new Date()) + ".xls";
            // создаем полный путь к файлу
            fileoutput = new FileOutputStream(path + fileName);
            // записываем книгу в файл
            osExcelWB.write(fileoutput);
            // The success toast shows the full path of the saved file.
            Toast.makeText(context, MESSAGE_SUCCESS + path + fileName, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, MESSAGE_FAILED, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        finally {
            // закрываем поток вывода
            if (fileoutput != null) {
                // Errors while flushing or closing are only printed, and the toast has already
                // been shown.
                try {
                    fileoutput.flush();
                    fileoutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Запись данных об измерении в книгу excel
     * @param measurement
     * @param excelSheet
     */
    private void fillAcc(Measurement measurement, HSSFSheet excelSheet) {
        // заполняем рабочий лист
        HSSFRow row = excelSheet.createRow(1);
        // ячейка на строке
        HSSFCell cell1 = row.createCell(1);
        // ячейка на строке
        HSSFCell cell2 = row.createCell(2);
        cell1.setCellValue(new HSSFRichTextString(DATE));
        // The stored epoch milliseconds are formatted with the pattern dd/MM/yy_HH:mm.
        cell2.setCellValue(new HSSFRichTextString("" + sdfHead.format(new Date(measurement.getDate()))));

        row = excelSheet.createRow(3);
        // ячейка на строке
        cell1 = row.createCell(1);
        // ячейка на строке
        cell2 = row.createCell(2);
        cell1.setCellValue(new HSSFRichTextString(TIME));
        cell2.setCellValue(new HSSFRichTextString(SPEED));

        // Each point gets its own row, starting at row 4 under the headers on row 3.
        for(int j=0; j<measurement.getListPoints().size(); j++) {
            // Points are 100 ms apart, so j=3 gives 300, written as "0.3" seconds.
            float timeCount = j*100;
            // строка
            row = excelSheet.createRow(j+4);
            // ячейка на строке
            cell1 = row.createCell(1);
            // ячейка на строке
            cell2 = row.createCell(2);
            // Speed is rounded to a whole number, so 57.6 is written as "58".
            cell2.setCellValue(new HSSFRichTextString("" + Math.round(measurement.getListPoints().get(j))));
            cell1.setCellValue(new HSSFRichTextString("" + timeCount / 1000.0f));
        }
    }
}
