/*
 * Builds a Swing window where the user enters a path and a search key. Add puts a single .xls
 * path, or every .xls file found in a folder, into a list model shown in a second frame. Run walks
 * that list in order and calls searchWord once per entry. It passes firstFlag on the first entry
 * and lastFlag on the last, and it feeds the row counter each call returns into the next call. The
 * list is then cleared.
 */
package calviro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class Main {
	/**
	 * Result-sheet row where the next file's output starts; reset to 0 at the start of each run.
	 */
	private static int num_newrow = 0;
	static HSSFWorkbook newWb;
	static HSSFSheet newSheet;

	/**
	 * Placeholder texts: a field holding exactly one of these counts as empty for the focus
	 * listeners and the Add button.
	 */
	static final String initial_Path = "絶対パスを指定";
	static final String initial_Key  = "SearchKeyを指定";

	/**
	 * newWb and newSheet are still null here, so the helper has no result workbook until a
	 * searchWord call with firstFlag true creates one.
	 */
	static ExcellOperations excellop = new ExcellOperations(newWb, newSheet);

	public static void main(String[] args){
		//look and feel
		try {
			// If this fails, the stack trace is printed and the default look and feel stays in
			// use.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (ClassNotFoundException e3) {
			e3.printStackTrace();
		} catch (InstantiationException e3) {
			e3.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (UnsupportedLookAndFeelException e3) {
			e3.printStackTrace();
		}

		JFrame frame =new JFrame("データ抽出");
		JFrame listFrame=new JFrame("list");
		JPanel panel = new JPanel();
		JPanel listPanel = new JPanel();
		DefaultListModel model  = new DefaultListModel();
		JList list = new JList(model);

		JTextField tfPath = new JTextField(initial_Path,30);
		JTextField tfKey = new JTextField(initial_Key,30);

		JButton btn_remove = new JButton("選択行を削除");
		JButton btnAdd = new JButton("追加");
		JButton btnSubmit = new JButton("実行");


		//Frame
		frame.setSize(450, 120);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocation(300, 300);
		frame.setResizable(false);
		frame.setFocusable(true);

		//path
		tfPath.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e) {
				// Clears the placeholder on focus so typed text doesn't get appended to it;
				// focusLost puts it back if the field is left empty.
				if(tfPath.getText().equals(initial_Path)){
					tfPath.setText("");
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				if(tfPath.getText().equals("")){
					tfPath.setText(initial_Path);
				}
			}
		});
		tfPath.setBorder(new LineBorder(Color.ORANGE,3,true));
		panel.add(tfPath);

		//file list
		listPanel.setLayout(new BorderLayout());
		listFrame.setSize(new Dimension(200,300));
		listPanel.add(list,BorderLayout.CENTER);
		listPanel.add(btn_remove,BorderLayout.SOUTH);
		listFrame.setLocation(700, 320);
		listFrame.add(listPanel);

		btn_remove.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// getSelectedIndex returns -1 when nothing is selected, which the check skips.
				int index = list.getSelectedIndex();
				if(index>=0){
					model.remove(index);
				}
			}
		});


		btnAdd.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				String item = tfPath.getText();

				if(!item.equals(Main.initial_Path)){
					// A path ending in .xls is added as one entry; anything else is handed to
					// addfromFolder as a folder.
					if(item.endsWith(".xls")){//Excell指定
						model.addElement(item);
						listFrame.setVisible(true);
						tfPath.setText(Main.initial_Path);
					}else{
						// addfromFolder inserts each match at index 0, ahead of earlier entries.
						// The list frame is shown only if at least one file was added, but the
						// field is reset either way.
						boolean flag = excellop.addfromFolder(model, item);
						if(flag){
							listFrame.setVisible(true);
						}
						tfPath.setText(Main.initial_Path);
					}
				}
			}
		});
		panel.add(btnAdd);

		//search key
		tfKey.setBorder(new LineBorder(Color.green,3,true));
		tfKey.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e) {
				if(tfKey.getText().equals(Main.initial_Key)){
					tfKey.setText("");
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				if(tfKey.getText().equals("")){
					tfKey.setText(Main.initial_Key);
				}
			}
		});

		//submit button
		btnSubmit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int size=model.getSize();
				num_newrow=0;//実行ごとに0行目から
				boolean firstFlag=true,lastFlag=false;

				// With an empty list only the error shows; the loop doesn't run.
				if(size==0){
					JOptionPane.showMessageDialog(null, "アイテムを追加してから実行して下さい","Error", JOptionPane.ERROR_MESSAGE);
				}
				for(int i=0;i<size;i++){//リストにあるファイル実行
					// With 3 entries, i=0 carries firstFlag and i=2 carries lastFlag, so test.xls
					// is written once, after the last file; with 1 entry both flags are true.
					if(i==size-1){//最後のみ保存
						lastFlag=true;
					}
					try {
						// If this call throws, num_newrow keeps its previous value for the next
						// file.
						num_newrow=excellop.searchWord(model.get(i).toString(),tfKey.getText(),firstFlag,lastFlag,num_newrow);
						// Shown after every file, not once per run.
						JOptionPane.showMessageDialog(null,"完了", "Finish", JOptionPane.INFORMATION_MESSAGE);
					} catch (FileNotFoundException e1) {
						JOptionPane.showMessageDialog(null, e1.toString(),"Error", JOptionPane.ERROR_MESSAGE);
					} catch (IOException | IllegalArgumentException e2) {
						// fileIO関連エラー
						JOptionPane.showMessageDialog(null, e2.toString(),"Error", JOptionPane.ERROR_MESSAGE);
					}
					// Cleared even when the file failed: the first call creates the workbook before
					// reading its file.
					firstFlag=false;
				}//forループ
				// Each run empties the list, so files must be added again before the next run.
				model.clear();
			}
		});

		//add panel
		panel.add(tfKey);
		panel.add(btnSubmit);

		//main frame表示
		frame.add(panel);
		frame.setVisible(true);
	}
}
