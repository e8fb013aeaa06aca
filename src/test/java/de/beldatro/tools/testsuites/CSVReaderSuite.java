/*
 * Tests CSVReader with JUnit 3: the suite builds one test per public test method, and setUp gives
 * each a new reader. Each test sets a separator and data, then calls parseData or guessSeparator
 * and checks the row count, the row width and the field values. parseData takes its row width from
 * the first line, so the length checks on arData[0] cover every row. main runs the same suite on
 * the text runner.
 */
package de.beldatro.tools.testsuites;

import de.beldatro.tools.CSVReader;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for the CSVReader
 *
 */
public class CSVReaderSuite extends TestCase {

	/**
	 * Holds the result of the last parse. Each parse call replaces it, so every assertion refers
	 * to the call just before it.
	 */
	CSVReader cr;
	String[][] arData;
	
	public CSVReaderSuite(){
	}
	
	/**
	 * run tests
	 */
	public static void main(String[] args) {
		// Prints progress and a summary to the console.
		TestRunner.run(suite());
	}

	/**
	 * Set up all the test
	 */
	public static Test suite() {
		// TestSuite(Class) collects each public void method whose name starts with "test" and runs
		// it on its own instance.
		return new TestSuite(CSVReaderSuite.class);
	}

	/**
	 * Set up
	 * Sets up object. Each test creates own object
	 */
	@Override
	public void setUp() {
		// A new reader has separator ',', escapes off and empty data, so a setting made by one
		// test, such as escapes turned on, cannot reach another.
		this.cr = new CSVReader();
	}


	/**
	 * Tests the straight forward way of getChar
	 */
	public void testGetChar() {
		
		this.cr.setData("0123456789abc");
		// Positions start at 0, so index 0 returns the first digit.
		Assert.assertEquals('0', this.cr.getChar(0));
		Assert.assertEquals('1', this.cr.getChar(1));
		Assert.assertEquals('2', this.cr.getChar(2));
	}

	/**
	 * Tests simple CSV entry with ',', ';' and "\r\n" as field/line break
	 */
	public void testSimple() {
		this.cr.setSeparator(',');
		this.cr.setData("Name,Event,Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);

		this.cr.setSeparator(';');
		this.cr.setData("Name;Event;Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);

		this.cr.setSeparator(',');
		this.cr.setData("Name,Event,Date\r\nName2,Event2,Date2\r\n");
		this.arData = this.cr.parseData();
		Assert.assertEquals(2, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);
		Assert.assertEquals("Name2", this.arData[1][0]);
		Assert.assertEquals("Event2", this.arData[1][1]);
		Assert.assertEquals("Date2", this.arData[1][2]);
	}

	/**
	 * Quoted fields only
	 */
	public void testQuotedFields() {
		this.cr.setSeparator(',');
		// With empty data the loop never runs and getChar(-1) returns 0, not the separator, so no
		// field is added and a 0x0 array comes back.
		this.cr.setData("");
		this.arData = this.cr.parseData();
		Assert.assertEquals(0, this.arData.length);

		this.cr.setSeparator(',');
		// The closing quote stores "Name" and starts skipping. The comma only ends the skipping
		// and adds no field of its own.
		this.cr.setData("\"Name\",Event,Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);

		this.cr.setSeparator(',');
		this.cr.setData("Name,\"Event\",Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);

		this.cr.setSeparator(',');
		// After a quoted last field the buffer is empty and the last char is a quote, not the
		// separator, so no extra empty fourth field is appended.
		this.cr.setData("Name,Event,\"Date\"");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);


		this.cr.setSeparator(',');
		this.cr.setData("\"Name\",\"Event\",\"Date\"");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);
	}

	/**
	 * Tests if quotes inside the fields are recognized
	 */
	public void testQuotesInFields() {
		this.cr.setSeparator(',');
		// Inside quotes, "" becomes one quote. "Ev""ent""" gives Ev"ent" and then its final quote
		// closes the field.
		this.cr.setData("\"Na\"\"me\",\"Ev\"\"ent\"\"\",Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Na\"me", this.arData[0][0]);
		Assert.assertEquals("Ev\"ent\"", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);
	}

	/**
	 * Checks if newline characters in quoted fields are recognized
	 */
	public void testNewLines() {
		this.cr.setSeparator(',');
		// The line-break branch only runs outside quotes, so the CR LF stays in the field and the
		// data is one row.
		this.cr.setData("Name,\"Ev\r\nent\",Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Ev\r\nent", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);
	}

	/**
	 * A quoted last field must end its line, with \n and with \r\n
	 */
	public void testQuotedLastField() {
		this.cr.setSeparator(',');
		// After the closing quote of "Event", the \n arrives while chars are being skipped. That
		// branch moves to the next line and resumes field scanning.
		this.cr.setData("\"Name\",\"Event\"\n\"A\",\"B\"");
		this.arData = this.cr.parseData();
		Assert.assertEquals(2, this.arData.length);
		Assert.assertEquals(2, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Event", this.arData[0][1]);
		Assert.assertEquals("A", this.arData[1][0]);
		Assert.assertEquals("B", this.arData[1][1]);

		this.cr.setData("a,\"b\"\r\nc,d\r\n");
		this.arData = this.cr.parseData();
		Assert.assertEquals(2, this.arData.length);
		Assert.assertEquals(2, this.arData[0].length);
		Assert.assertEquals("a", this.arData[0][0]);
		Assert.assertEquals("b", this.arData[0][1]);
		Assert.assertEquals("c", this.arData[1][0]);
		Assert.assertEquals("d", this.arData[1][1]);
	}

	/**
	 * Separators in quoted fields shall be recognized
	 */
	public void testSeparator() {
		this.cr.setSeparator(',');
		// The separator branch also requires being outside quotes, so this comma stays in the
		// field text.
		this.cr.setData("Name,\"Ev,ent\",Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Ev,ent", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);
	}

	/**
	 * Check escape sequence support
	 */
	public void testEscapes() {
		this.cr.setSeparator(',');
		// The Java literal holds backslash sequences as plain chars. Escapes only have to be on
		// before parseData runs, so they may be turned on after setData.
		this.cr.setData("Na\\r\\nme,Ev\\\"ent,Dat\\\\e");
		this.cr.setAcceptEscapes(true);
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Na\r\nme", this.arData[0][0]);
		Assert.assertEquals("Ev\"ent", this.arData[0][1]);
		Assert.assertEquals("Dat\\e", this.arData[0][2]);
	}

	/**
	 * Are empty fields recognized as such?
	 */
	public void testEmptyFields() {
		this.cr.setSeparator(',');
		// Two separators in a row add a trimmed empty buffer, so the middle field is "".
		this.cr.setData("Name,,Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);

		this.cr.setSeparator(',');
		this.cr.setData(",,Date");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("", this.arData[0][0]);
		Assert.assertEquals("", this.arData[0][1]);
		Assert.assertEquals("Date", this.arData[0][2]);

		this.cr.setSeparator(',');
		// The two commas add two empty fields. The last char is the separator, so the check after
		// the loop adds a third.
		this.cr.setData(",,");
		this.arData = this.cr.parseData();
		Assert.assertEquals(1, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
		Assert.assertEquals("", this.arData[0][0]);
		Assert.assertEquals("", this.arData[0][1]);
		Assert.assertEquals("", this.arData[0][2]);
	}

	/**
	 * Test the separator guessing algorithm
	 */
	public void testGuessSeparator() {
		// This local reader hides the field and does not use the one from setUp.
		CSVReader cr = new CSVReader();

		cr.setData("Name,Event,Date");
		Assert.assertEquals(',', cr.guessSeparator());

		cr.setData("Name;Event;Date");
		Assert.assertEquals(';', cr.guessSeparator());

		// The data holds real tab chars. Tab scores 2 and the other candidates score 0.
		cr.setData("Name	Event	Date");
		Assert.assertEquals('	', cr.guessSeparator());

		// Comma scores 5*2 for quote+comma, 5*2 for comma+quote and 2 bare, 22 in all. The
		// semicolon scores only its 3 bare uses, so the comma wins despite being rarer.
		cr.setData("\"Na;me\",\"Ev;ent\",\"Da;te\"");
		Assert.assertEquals(',', cr.guessSeparator());
	}

	/**
	 * Test a typical CSV example with quoted fields and line breaks
	 */
	public void testExamples() {
		// The space after "Smith, Adam", is wiped when the next quote opens, because only blanks
		// are in the buffer. " 1723" is unquoted and is trimmed.
		this.cr.setData("Name,Address,Born\r\n\"Smith, Adam\", \"Edinburgh\r\nScotland\", 1723\r\n\"Hobbes, Thomas\", \"Paris\", 1588");
		this.arData = this.cr.parseData();
		Assert.assertEquals(3, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);

		Assert.assertEquals("Name", this.arData[0][0]);
		Assert.assertEquals("Address", this.arData[0][1]);
		Assert.assertEquals("Born", this.arData[0][2]);

		Assert.assertEquals("Smith, Adam", this.arData[1][0]);
		Assert.assertEquals("Edinburgh\r\nScotland", this.arData[1][1]);
		Assert.assertEquals("1723", this.arData[1][2]);

		Assert.assertEquals("Hobbes, Thomas", this.arData[2][0]);
		Assert.assertEquals("Paris", this.arData[2][1]);
		Assert.assertEquals("1588", this.arData[2][2]);
	}

	/**
	 * Test the limitation of count of CSV lines parsed
	 */
	public void testLineCount() {
		this.cr.setData("Line1\nLine2\nLine3\nLine4");
		// A limit of 0 means unlimited. The count of \n chars only sizes the list.
		this.arData = this.cr.parseData(0);
		Assert.assertEquals(4, this.arData.length);
		this.arData = this.cr.parseData(1);
		Assert.assertEquals(1, this.arData.length);
		this.arData = this.cr.parseData(2);
		Assert.assertEquals(2, this.arData.length);
		this.arData = this.cr.parseData(3);
		Assert.assertEquals(3, this.arData.length);
		this.arData = this.cr.parseData(4);
		Assert.assertEquals(4, this.arData.length);
		// The data ends after the fourth line, so a limit of 5 is never reached.
		this.arData = this.cr.parseData(5);
		Assert.assertEquals(4, this.arData.length);
	}

	/**
	 * Tests some corrupted CSV files
	 * Non-existing fields (as in varying number of fields per line) are
	 * sometimes a big problem.
	 *
	 * Does not test unquoted newline characters.
	 */
	public void testCorruptedCSV() {
		this.cr.setSeparator(',');
		this.cr.setData("Line1Col1\r\nLine2Col1,Line2Col2\r\nLine3Col1,Line3Col2,Line3Col3");
		this.arData = this.cr.parseData();
		Assert.assertEquals(3, this.arData.length);
		Assert.assertEquals(1, this.arData[0].length);

		this.cr.setSeparator(',');
		this.cr.setData("Line1Col1,Line1Col2,Line1Col3\r\nLine2Col1,Line2Col2\r\nLine3Col1");
		this.arData = this.cr.parseData();
		// With a first line of three fields, cells missing from the shorter lines stay null. Only
		// the lengths are checked.
		Assert.assertEquals(3, this.arData.length);
		Assert.assertEquals(3, this.arData[0].length);
	}

}
