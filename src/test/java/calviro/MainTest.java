/*
 * Drives the two windows that Main.main opens through their controls, as a user would, and checks
 * the results on screen and in test.xls. Before each test it picks out the frame titled "list" and
 * the main frame by comparing open windows before and after start-up, then takes the controls by
 * their order in the component tree. Helpers run clicks on the event thread; submit clicks without
 * waiting because the button shows modal dialogs, then polls for them and closes them. workbook
 * and result write input files and read the Result sheet back, and ExcellOperationsTest uses both.
 */
package calviro;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;

import javax.swing.*;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Drives the window that Main.main opens, as a user would; needs a display (xvfb-run). */
public class MainTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	JFrame frame, listFrame;
	JTextField tfPath, tfKey;
	JButton btnAdd, btnSubmit, btnRemove;
	JList<?> list;

	@Before
	public void start() {
		// Windows left over from earlier tests are excluded, so only those opened by this call are
		// picked up; each new window is cast to JFrame.
		Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
		Main.main(new String[0]);
		for (Window w : Window.getWindows()) {
			if (!before.contains(w)) {
				if (((JFrame) w).getTitle().equals("list")) listFrame = (JFrame) w;
				else frame = (JFrame) w;
			}
		}
		// Indexes follow the depth-first order of all, so reordering the layout in Main changes
		// which field or button is taken.
		tfPath = (JTextField) all(frame, JTextField.class).get(0);
		tfKey = (JTextField) all(frame, JTextField.class).get(1);
		btnAdd = (JButton) all(frame, JButton.class).get(0);
		btnSubmit = (JButton) all(frame, JButton.class).get(1);
		btnRemove = (JButton) all(listFrame, JButton.class).get(0);
		list = (JList<?>) all(listFrame, JList.class).get(0);
	}

	@After
	public void close() {
		for (Window w : Window.getWindows()) w.dispose();
		new File("test.xls").delete();
	}

	static List<Component> all(Container c, Class<?> type) {
		List<Component> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(child);
			// Every Swing component is a Container, so the search descends into nested panels; a
			// parent is listed before its children.
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	String listed() {
		return list.getModel().toString();
	}

	void add(String path) throws Exception {
		SwingUtilities.invokeAndWait(() -> { tfPath.setText(path); btnAdd.doClick(); });
	}

	void focus(JComponent c) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.requestFocusInWindow());
		// Waits up to 100 × 20 ms = 2 s for focus, then the empty invokeAndWait lets queued focus
		// listeners finish before the caller checks the text.
		for (int t = 0; t < 100 && !c.isFocusOwner(); t++) Thread.sleep(20);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Clicks 実行 and dismisses the dialogs it shows, returning their messages. */
	List<String> submit(int dialogs) throws Exception {
		// invokeLater is needed because a modal dialog would keep invokeAndWait from returning.
		SwingUtilities.invokeLater(btnSubmit::doClick);
		List<String> messages = new ArrayList<>();
		// Polls for up to 400 × 20 ms = 8 s or until the expected number of dialogs has been seen.
		for (int t = 0; t < 400 && messages.size() < dialogs; t++) {
			Thread.sleep(20);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						// The dialog's first content component is the JOptionPane; appending ""
						// turns its message into a String.
						messages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage() + "");
						// Hiding the dialog ends its modal loop, so the click handler can go on
						// and show the next one.
						w.setVisible(false);
					}
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> {});
		return messages;
	}

	/** The sheet Result of test.xls, a row a string, its cells joined by |. */
	static List<String> result() throws Exception {
		List<String> rows = new ArrayList<>();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream("test.xls"))) {
			HSSFSheet sheet = wb.getSheet("Result");
			// getLastRowNum is the index of the last row, not a count, hence <=.
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				StringJoiner row = new StringJoiner("|");
				// A missing row gives an empty string and a missing cell an empty field, so a row
				// "|S1" has an empty first cell.
				for (int c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).getLastCellNum(); c++) {
					row.add(sheet.getRow(r).getCell(c) == null ? "" : sheet.getRow(r).getCell(c).toString());
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Writes a workbook with the sheets S1, S2, …, each a table of String, Integer or Boolean cells. */
	static String workbook(File folder, String name, Object[][]... sheets) throws Exception {
		File file = new File(folder, name);
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			for (int s = 0; s < sheets.length; s++) {
				for (int r = 0; r < sheets[s].length; r++) {
					// The first row of each table creates the sheet and later rows fetch it by
					// index.
					HSSFRow row = (r == 0 ? wb.createSheet("S" + (s + 1)) : wb.getSheetAt(s)).createRow(r);
					for (int c = 0; c < sheets[s][r].length; c++) {
						Object v = sheets[s][r][c];
						if (v instanceof String) row.createCell(c).setCellValue((String) v);
						else if (v instanceof Boolean) row.createCell(c).setCellValue((Boolean) v);
						else row.createCell(c).setCellValue((Integer) v);
					}
				}
			}
			wb.write(out);
		}
		return file.getPath();
	}

	@Test
	public void startShowsAllFourControlsWithRoomForATitleBar() {
		Rectangle room = new Rectangle(frame.getContentPane().getSize());
		// Keeps 30 px free for a title bar minus whatever the top inset already takes: inset 0
		// removes 30 px, inset 30 removes none.
		room.height -= 30 - frame.getInsets().top;
		for (JComponent c : new JComponent[] { tfPath, btnAdd, tfKey, btnSubmit }) {
			assertTrue(c.isShowing() && c.isEnabled());
			assertTrue(room.contains(SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), frame.getContentPane())));
		}
	}

	@Test
	public void hintsClearOnFocusAndComeBackWhenEmpty() throws Exception {
		// The key field starts with its hint; focusing a field clears its hint, leaving it empty
		// brings the hint back, and typed text stays.
		assertEquals(Main.initial_Key, tfKey.getText());
		focus(tfPath);
		assertEquals("", tfPath.getText());
		focus(tfKey);
		assertEquals(Main.initial_Path, tfPath.getText());
		assertEquals("", tfKey.getText());
		tfKey.setText("apple");
		focus(tfPath);
		assertEquals("apple", tfKey.getText());
	}

	@Test
	public void addOneFileOpensTheList() throws Exception {
		// Adding the hint text leaves the list empty.
		add(Main.initial_Path);
		assertEquals("[]", listed());
		add("/data/a.xls");
		assertEquals("[/data/a.xls]", listed());
		assertTrue(listFrame.isShowing());
		assertEquals(Main.initial_Path, tfPath.getText());
	}

	@Test
	public void addFolderTakesItsXlsFilesOnly() throws Exception {
		File folder = tmp.newFolder("in");
		add(folder.getPath());
		add(new File(folder, "none").getPath());
		assertEquals("[]", listed());
		// The list window stays hidden as long as nothing has been added.
		assertFalse(listFrame.isShowing());
		new File(folder, "a.xls").createNewFile();
		new File(folder, "b.txt").createNewFile();
		add("/data/x.xls");
		add(folder.getPath());
		assertEquals("[" + new File(folder, "a.xls") + ", /data/x.xls]", listed());
		assertEquals(Main.initial_Path, tfPath.getText());
	}

	@Test
	public void removeTakesOnlyTheSelectedEntry() throws Exception {
		add("/data/a.xls");
		add("/data/b.xls");
		// With nothing selected, remove changes nothing.
		SwingUtilities.invokeAndWait(btnRemove::doClick);
		assertEquals("[/data/a.xls, /data/b.xls]", listed());
		SwingUtilities.invokeAndWait(() -> { list.setSelectedIndex(0); btnRemove.doClick(); });
		assertEquals("[/data/b.xls]", listed());
	}

	@Test
	public void searchWritesEachFilesRowsAfterThePrevious() throws Exception {
		String a = workbook(tmp.getRoot(), "a.xls", new Object[][] { { "apple", 5 }, { "pear", 7 }, { "apple pie", "apple" } });
		String b = workbook(tmp.getRoot(), "b.xls", new Object[][] { { "banana", 1 }, { "apple", 2 } });
		add(a);
		add(b);
		tfKey.setText("apple");
		// One "完了" dialog per file, and the list is emptied after the run.
		assertEquals(Arrays.asList("完了", "完了"), submit(2));
		// Both files go into one Result sheet, b after a; "apple pie|apple" appears twice because
		// both of its cells match, and "pear" is left out.
		assertEquals(Arrays.asList(a, "|S1", "apple|5.0", "apple pie|apple", "apple pie|apple", b, "|S1", "apple|2.0"), result());
		assertEquals("[]", listed());

		File xlsx = tmp.newFile("xlsx.xls");
		// The ZIP signature makes POI reject the file as an OOXML workbook, reported in the first
		// dialog.
		Files.write(xlsx.toPath(), new byte[] { 'P', 'K', 3, 4 });
		add(xlsx.getPath());
		add(a);
		tfKey.setText("7");
		List<String> messages = submit(2);
		assertTrue(messages.get(0).contains("OfficeXmlFileException"));
		assertEquals("完了", messages.get(1));
		// The failing first file adds no rows, so a's rows start a fresh sheet.
		assertEquals(Arrays.asList(a, "|S1", "pear|7.0"), result());

		// Submitting with an empty list shows a single message asking the user to add items first.
		assertEquals(Arrays.asList("アイテムを追加してから実行して下さい"), submit(1));
	}
}
