package calviro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.DefaultListModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Holds the result workbook and sheet in static fields, so successive searchWord calls over
 * several files keep writing into one shared "Result" sheet.
 */
public class ExcellOperations {
	private static HSSFWorkbook newWb;
	private static HSSFSheet newSheet;

	ExcellOperations(HSSFWorkbook _newWb,HSSFSheet _newSheet){
		newWb=_newWb;
		newSheet=_newSheet;
	}

	/**
	 * セル追加メソッド
	 * @param _sheet
	 * @param _row
	 * @param _col
	 * @param word
	 */
	private void addCell(HSSFSheet _sheet,int _row,int _col,String word){
		Row row=_sheet.createRow(_row);
		Cell cell = row.createCell(_col);
        cell.setCellValue(word);
	}
	/**
	 * @return the row number after the last row written, for the next file of the run
	 */
	public int searchWord(String _filename,String _searchKey,
				boolean _firstFlag,boolean _lastFlag,int num_newrow) throws IOException {

		// The first file of a run creates the result workbook before its input is read, so an
		// unreadable first file still leaves one for the files after it.
		if(_firstFlag){
			newWb = new HSSFWorkbook();//結果出力Excell
			newSheet = newWb.createSheet("Result");
		}

		// The last call writes test.xls in the working directory, even when its own file can't be read.
		try {
			POIFSFileSystem filein = new POIFSFileSystem(new FileInputStream(_filename));
			HSSFWorkbook wb = new HSSFWorkbook(filein);

			// Sheet layout: the file name goes in column 0, each sheet name in column 1, and matched
			// rows start at column 0, each taking the next row number.
			addCell(newSheet,num_newrow++,0,_filename);//ファイル名出力

			//シート数取得
			int num_Sheet = wb.getNumberOfSheets();

			for(int i=0;i<num_Sheet;i++){
				HSSFSheet sheet = wb.getSheetAt(i);
				String sheet_name = sheet.getSheetName();
				addCell(newSheet,num_newrow++,1,sheet_name);//シート名出力

				Iterator<Row> rowIterator = sheet.rowIterator();
				while(rowIterator.hasNext()){
					HSSFRow row = (HSSFRow) rowIterator.next();
					Iterator<Cell> cellIterator = row.cellIterator();
					while(cellIterator.hasNext()){
						//Cellの値を取得
						HSSFCell cell = (HSSFCell) cellIterator.next();
						// Only numeric and string cells are compared against the key; cells of any
						// other type are skipped.
						int cellType = cell.getCellType();
						String cellValue = null;
						switch(cellType){
						case HSSFCell.CELL_TYPE_NUMERIC:
							// Numbers are compared as their Java string form, so a cell holding 5
							// reads as "5.0" and is matched by the key "5.0" or ".0".
							cellValue = String.valueOf(cell.getNumericCellValue());
							if(cellValue.contains(_searchKey)){//一致行発見時の処理
								// A row with several matching cells is added once for each match.
								addRow(newSheet,row,num_newrow++);
							}
							break;
						case HSSFCell.CELL_TYPE_STRING:
							cellValue = cell.getStringCellValue();
							if(cellValue.contains(_searchKey)){//一致行発見時の処理
								addRow(newSheet,row,num_newrow++);
							}
							break;

						}
					}
				}
			}

		} finally {
			if(_lastFlag){
				FileOutputStream outputStream = new FileOutputStream("test.xls");
				newWb.write(outputStream);
				outputStream.close();
			}
		}
		return num_newrow;
	}

	/**
	 * 行追加メソッド
	 * @param _sheet
	 * @param _sourceRow
	 * @param _num_newRow
	 */
	public void addRow(HSSFSheet _sheet,HSSFRow _sourceRow,int _num_newRow){
		// Copied cells are placed from column 0 in the order the source row iterates them, so
		// their source column positions are not kept.
		Iterator<Cell> sourceCellit = _sourceRow.cellIterator();
		HSSFRow newRow = _sheet.createRow(_num_newRow);

		int i=0;
		while(sourceCellit.hasNext()){
			HSSFCell cell= (HSSFCell) sourceCellit.next();
			int cellType = cell.getCellType();
			String cellValue = null;
			switch (cellType) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				cellValue = String.valueOf(cell.getNumericCellValue());
				break;
			case HSSFCell.CELL_TYPE_STRING:
				cellValue = cell.getStringCellValue();
				break;
			}
			if(cellValue!=null){
				Cell newCell = newRow.createCell(i++);
				newCell.setCellValue(cellValue);
			}

		}
	}

	/**
	 * ディレクトリ指定時のファイル追加メソッド
	 * @param model
	 * @param _folder
	 * @return addFLag
	 */
	public boolean addfromFolder(DefaultListModel model,String _folder){
		boolean addFlag=false;
		//指定フォルダ内のエクセルファイル探索
		File folder = new File(_folder);
		// Returns true only when at least one file ending in ".xls" was added. The match is case
		// sensitive, and each hit is inserted at index 0 of the list.
		if(folder.exists()){
			File[] files = folder.listFiles();
			// listFiles() は対象がディレクトリでない場合 null を返す
			if(files!=null){
				for(int i=0;i<files.length;i++){
					if(files[i].toString().endsWith(".xls")){
						model.add(0,files[i]);
						addFlag=true;
					}
				}
			}
		}
		return addFlag;
	}
}
