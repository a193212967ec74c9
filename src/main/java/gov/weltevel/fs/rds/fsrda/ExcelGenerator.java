/*
 * Exports a list of data products to a legacy .xls workbook and reports whether the file was
 * written. One sheet named "DataProducts" gets a header row, then one row per Item with seven
 * columns in a fixed order. Every cell shares one lime-filled style. The workbook is built fully
 * in memory first and written in one pass to the public Downloads directory under the given file
 * name.
 */
package gov.weltevel.fs.rds.fsrda;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelGenerator {
     /**
      * Returns true only when the workbook is written without any exception; any failure is logged
      * and the method returns false. An empty list still produces a header-only file.
      */
     public boolean saveExcelFile(Context context, String fileName, List<Item> itemlist) {

        boolean success = false;

        //New Workbook
        Workbook wb = new HSSFWorkbook();

        Cell cell = null;

        // A single style object is shared by the header and data cells, so changing it recolours
        // the whole sheet.
        CellStyle cs = wb.createCellStyle();
        cs.setFillForegroundColor(IndexedColors.LIME.getIndex());
        cs.setFillPattern(CellStyle.SOLID_FOREGROUND);

        //Now we are creating sheet
        Sheet sheet1 = wb.createSheet("DataProducts");

        //For row 0 of excel sheet
        Row row = sheet1.createRow(0);

        //Column at '0' position
        cell = row.createCell(0);
        // The header order Title, Authors, Date, Id, Link, Location, Abstract must match the
        // column indexes used in the data loop below.
        cell.setCellValue("Title");
        cell.setCellStyle(cs);

        //Column at '1' position
        cell = row.createCell(1);
        cell.setCellValue("Authors");
        cell.setCellStyle(cs);

        cell = row.createCell(2);
        cell.setCellValue("Date");
        cell.setCellStyle(cs);

        cell = row.createCell(3);
        cell.setCellValue("Id");
        cell.setCellStyle(cs);

        cell = row.createCell(4);
        cell.setCellValue("Link");
        cell.setCellStyle(cs);

        cell = row.createCell(5);
        cell.setCellValue("Location");
        cell.setCellStyle(cs);

        cell = row.createCell(6);
        cell.setCellValue("Abstract");
        cell.setCellStyle(cs);

        // POI column widths are in 1/256ths of a character, so 15 * 500 = 7500 gives each of the
        // seven columns roughly 29 characters of width.
        sheet1.setColumnWidth(0, (15 * 500));
        sheet1.setColumnWidth(1, (15 * 500));
        sheet1.setColumnWidth(2, (15 * 500));
        sheet1.setColumnWidth(3, (15 * 500));
        sheet1.setColumnWidth(4, (15 * 500));
        sheet1.setColumnWidth(5, (15 * 500));
        sheet1.setColumnWidth(6, (15 * 500));

        // Rows are 1-based because row 0 holds the header, so sheet row i takes list item i - 1;
        // for a three-item list the rows are 1 to 3.
        for (int i = 1; i <= itemlist.size(); i++) {
            Item item = itemlist.get(i - 1);

            Row dataRow = sheet1.createRow(i);
            cell = dataRow.createCell(0);
            cell.setCellValue(item.getPubId());
            cell.setCellStyle(cs);

            cell = dataRow.createCell(0);
            cell.setCellValue(item.getTitle());
            cell.setCellStyle(cs);

            cell = dataRow.createCell(1);
            cell.setCellValue(item.getAuthors());
            cell.setCellStyle(cs);

            cell = dataRow.createCell(2);
            cell.setCellValue(item.getPubDate());
            cell.setCellStyle(cs);

            cell = dataRow.createCell(3);
            cell.setCellValue(item.getPubId());
            cell.setCellStyle(cs);

            cell = dataRow.createCell(4);
            cell.setCellValue(item.getOnLink());
            cell.setCellStyle(cs);

            cell = dataRow.createCell(5);
            cell.setCellValue(item.getLocLabel());
            cell.setCellStyle(cs);

            cell = dataRow.createCell(6);
            cell.setCellValue(item.getAbstract());
            cell.setCellStyle(cs);
         }

        // Create a path where we will place our List of objects on external storage
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(file);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + file);
            success = true;
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        return success;
    }
}
