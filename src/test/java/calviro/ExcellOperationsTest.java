/*
 * Tests ExcellOperations, built with two nulls, which writes its hits into the sheet Result of
 * test.xls in the working directory; MainTest.result reads that sheet back and the @After method
 * deletes the file. A search returns the row where the next search should write, so a caller
 * chains files by passing that value back in as the last argument. The tests check which cell
 * types are compared and copied, that a failing file keeps the rows already written, and which
 * names addfromFolder accepts.
 */
package calviro;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.DefaultListModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcellOperationsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ExcellOperations excellop = new ExcellOperations(null, null);

	@After
	public void delete() {
		new File("test.xls").delete();
	}

	@Test
	public void searchComparesAndCopiesOnlyStringAndNumericCellsOfEverySheet() throws Exception {
		String a = MainTest.workbook(tmp.getRoot(), "a.xls", new Object[][] { { 5, true } }, new Object[][] { { "TRUE", true } });
		// ".0" matches the numeric cell 5 only as its text "5.0", while the boolean cell is
		// skipped; the four rows are the path, a header per sheet and the one hit.
		assertEquals(4, excellop.searchWord(a, ".0", true, true, 0));
		assertEquals(Arrays.asList(a, "|S1", "5.0", "|S2"), MainTest.result());
		// The string "TRUE" in S2 matches, but the boolean true in S1 does not.
		assertEquals(4, excellop.searchWord(a, "TRUE", true, true, 0));
		assertEquals(Arrays.asList(a, "|S1", "|S2", "TRUE"), MainTest.result());
	}

	@Test
	public void unreadableFirstOrLastFileLeavesTheOthersInANewWorkbook() throws Exception {
		String a = MainTest.workbook(tmp.getRoot(), "a.xls", new Object[][] { { "apple" }, { "pear" } });
		File text = tmp.newFile("text.xls");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("no workbook".getBytes());
		}
		excellop.searchWord(a, "", true, true, 0);
		assertThrows(FileNotFoundException.class, () -> excellop.searchWord(tmp.getRoot() + "/missing.xls", "apple", true, false, 0));
		int row = excellop.searchWord(a, "apple", false, false, 0);
		// The row returned by the search for apple is passed on, so the failing file must leave
		// that search's rows in place, as the next assertion checks.
		assertThrows(IOException.class, () -> excellop.searchWord(text.getPath(), "apple", false, true, row));
		assertEquals(Arrays.asList(a, "|S1", "apple"), MainTest.result());
	}

	@Test
	public void addfromFolderTakesOnlyNamesEndingInXls() throws Exception {
		DefaultListModel<Object> model = new DefaultListModel<>();
		File folder = tmp.newFolder("in");
		// Only "a.xls" qualifies: the suffix check is case-sensitive, so "b.XLS" is skipped, as
		// are "c.xlsx" and "d.txt".
		for (String name : new String[] { "a.xls", "b.XLS", "c.xlsx", "d.txt" }) {
			new File(folder, name).createNewFile();
		}
		assertTrue(excellop.addfromFolder(model, folder.getPath()));
		assertEquals("[" + new File(folder, "a.xls") + "]", model.toString());
		// A missing path and a plain file both return false and add nothing, so the model keeps
		// its one entry.
		assertFalse(excellop.addfromFolder(model, new File(folder, "missing").getPath()));
		assertFalse(excellop.addfromFolder(model, new File(folder, "a.xls").getPath()));
		assertEquals(1, model.getSize());
	}
}
