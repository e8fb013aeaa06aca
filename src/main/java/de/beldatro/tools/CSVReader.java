package de.beldatro.tools;

import java.util.ArrayList;

/**
 * Reads Character separated files.<br/>
 * <br/>
 * Supports custom separators, CSV fields can be quoted with \".<br/>
 * Quotes in quoted fields are masked by doubling them.<br/>
 * Escapes can be activated, \n, \r, \\ and \" will be supported
 * then too.<br/>
 * Guessing the separator is done by counting occurences of candidate separators.<br/>
 * Corrupted CSV files are not handled. Non-existant columns in lines are
 * simply left out.
 *
 */
public class CSVReader
{
	String strData = "";
	char chSeparator = ',';
	boolean bEscapes = false;

	/**
	 * Creates a CSV parser without initial data
	 */
	public CSVReader()
	{
	}

	/**
	 * Creates a CSV parser for the given CSV string data using default separator and
	 * without escape sequences
	 *
	 * @param strData CSV data to parse
	 */
	public CSVReader(String strData)
	{
		setData(strData);
	}

	/**
	 * Creates a CSV parser for the given CSV string data using specified separator and
	 * without escape sequences
	 *
	 * @param strData      CSV data to parse
	 * @param chSeparator  Field separator to use
	 */
	public CSVReader(String strData, char chSeparator)
	{
		setData(strData);
		setSeparator(chSeparator);
	}

	/**
	 * Creates a CSV parser for the given CSV string data using specified separator and
	 * specified escape sequence support
	 *
	 * @param strData        CSV data to parse
	 * @param chSeparator    Field separator to use
	 * @param bAcceptEscapes Use or do not use escape sequences?
	 */
	public CSVReader(
		String strData,
		char chSeparator,
		boolean bAcceptEscapes)
	{
		setData(strData);
		setSeparator(chSeparator);
		setAcceptEscapes(bAcceptEscapes);
	}

	/**
	 * Sets the data to parse.
	 * Does NOT start parsing.
	 *
	 * @param strData String containing the CSV data to parse.
	 */
	public void setData(String strData)
	{
		this.strData = strData;
	}

	/**
	 * Gets the CSV data the CSV parser is configured to parse
	 *
	 * @return String containing the CSV data
	 */
	public String getData()
	{
		return this.strData;
	}

	/**
	 * Sets the separator for the CSV data.
	 * @param chSeparator Character seperating the fields
	 */
	public void setSeparator(char chSeparator)
	{
		this.chSeparator = chSeparator;
	}

	/**
	 * Retrieves the separator this parser is configured for.
	 * @return Separator the CSV parser expects to find in data to parse.
	 */
	public char getSeparator()
	{
		return this.chSeparator;
	}

	/**
	 * Sets whether or not \n, \r, \\ and \" in fields shall
	 * be converted to actual characters
	 *
	 * @param bEscapes  Sets whether or not escapes are parsed. true for "parse".
	 */
	public void setAcceptEscapes(boolean bEscapes)
	{
		this.bEscapes = bEscapes;
	}

	/**
	 * Checks if escapes are parsed
	 *
	 * @return true if escapes will be converted to their real characters.
	 */
	public boolean getAcceptEscapes()
	{
		return this.bEscapes;
	}

	/**
	 * Tries to guess the separator between CSV fields in the data given.<br/>
	 * By analzying "[SEPARATOR], [SEPARATOR]" and [SEPARATOR]<br/>
	 * <br/>
	 * Note that lines in which the first item is not quoted might lead to
	 * wrong results, if the second line is quoted and has no separators like
	 * spaces or other non-alphanumeric chars in it.
	 *
	 * It can happen that the algorithm cannot decide to select a single
	 * separator. Instead the first of the equally rated separators is used.
	 *
	 * @return Guessed CSV separator char, falls back to ',' if there is no sensible separator found
	 */
	public char guessSeparator()
	{
		// The order breaks ties: the strict comparison below keeps the earlier candidate, so equal
		// scores, including all zero, pick ',' first. The third entry is a literal tab character.
		final char[] arSeparators = {',',';','	',':'};
		int[] arSepRat = new int[arSeparators.length]; //Separator rating

		for(int i = 0; i < arSeparators.length; i++) {
			arSepRat[i] = 0;

			// A separator next to a quote counts 5 per match, and the bare count below adds those
			// matches once more. For "Na;me","Ev;ent","Da;te" the ',' scores 2*5 + 2*5 + 2 = 22,
			// while ';' scores only 3.
			arSepRat[i] += 5*countOccurences(this.strData, "\"" + arSeparators[i]); //"[SEPARATOR]
			arSepRat[i] += 5*countOccurences(this.strData, arSeparators[i] + "\""); //[SEPARATOR]"
			arSepRat[i] += countOccurences(this.strData, arSeparators[i] + ""); //[SEPARATOR]
		}

		//Find the separator with the highest score
		int intBestSep = 0;
		for(int i = 1; i < arSepRat.length; i++) {
			if(arSepRat[i] > arSepRat[intBestSep])
				intBestSep = i;
		}

		return arSeparators[intBestSep];
	}

	/**
	 * Finally, parses the data previously set and returns the data as an
	 * array of arrays of strings: String[LINE][FIELD]
	 *
	 * @return Array of arrays of strings: String[LINE][FIELD]
	 */
	public String[][] parseData()
	{
		return parseData(0);
	}

	/**
	 * Parse the specified number of CSV lines.
	 *
	 * @param intLimit Maximum number of CSV lines to parse. 0 = unlimited.
	 *
	 * @return Parsed data, similar to  parseData().
	 */
	public String[][] parseData (int intLimit)
	{
		int intDataLength = this.strData.length();
		int intPtr = 0;
		boolean bQuotes = false;
		boolean bFound = true;
		ArrayList<ArrayList<String>> arReturn;

		int intLine = 0;
		StringBuffer buf = new StringBuffer(10);

		//Our ArrayList for the parsed data.
		//The number of line breaks or intLimit is used as hint on how much space is needed
		if(intLimit == 0) {
			// The number of \n is only a capacity hint; the parsed line count can differ from it.
			arReturn = new ArrayList<ArrayList<String>>(countOccurences(this.strData, "\n"));
			// From here on, --intLimit goes to -2, -3 and so on and never reaches -1, so no line
			// limit applies.
			intLimit = -1; //no limit
		} else {
			arReturn = new ArrayList<ArrayList<String>>(intLimit);
		}

		// Main Loop
		while (intPtr < intDataLength) {
			// Get current char
			char chCurrent = this.getChar(intPtr);

			// A line's list is created only when its first char is read, so a trailing line break
			// adds no empty line. With intLimit 2, lines one and two take it to 1 and 0, and the
			// first char of line three takes it to -1 and stops the loop.
			if(arReturn.size() <= intLine || arReturn.get(intLine) == null) {
				if(--intLimit == -1)
					break;
				arReturn.add(intLine, new ArrayList<String>());
			}

			// While bFound is false, every char after a closing quote is dropped up to the next
			// separator or line break; a line break also moves on to the next line.
			if(bFound) { //bFound is true, look for fields
				if (chCurrent == '"') { // If a field is quoted
					if(!bQuotes) {
						// Whitespace before an opening quote, such as the space in , "Paris", is
						// discarded. Any other text stays, and the quoted part is appended to it.
						if(buf.toString().trim().length() == 0) {
							//if only junk chars occured, wipe them
							buf = new StringBuffer();
						}
						bQuotes = true; // Mark as quoted
					} else {
						// If 2nd " is found, is one ", otherwise end of quoted
						if(this.getChar(intPtr + 1) == '"') {
							intPtr++; //jump 1 char ahead
							buf.append('"');
						} else {
							bQuotes = false; // Quoted field ends now

							//Add field to current line
							arReturn.get(intLine).add(buf.toString());
							buf = new StringBuffer(10);
							bFound = false; // No next field yet
						}
					}
				} else {
					/* no field quote */
					if (chCurrent ==
							this.chSeparator && !bQuotes) {
						// If separator and we're not in a quoted field
						// add the current buffer contents to the current line

						arReturn.get(intLine).add(buf.toString().trim());
						buf = new StringBuffer(10);
					} else if (!bQuotes && (chCurrent == '\r' || chCurrent == '\n')) {
						//found linebreak \r and/or \n (aka \015 and \012)
						//Windows uses \015\012, Linux only \012 and some old
						//mac systems \015

						//add current buffer to the current line
						arReturn.get(intLine).add(buf.toString().trim());
						buf = new StringBuffer(10);

						//move on to the next line; it is created when its
						//first char is read
						++intLine;

						//recognize \r and \r\n line breaks
						if(chCurrent == '\r' && this.getChar(intPtr+1) == '\n') {
							// This skips the \n of \r\n so the pair counts as one break. A lone \r
							// or \n is one break each, so \n\r makes two.
							intPtr++;
						}
					} else if (this.bEscapes && chCurrent == '\\') {
						//found escaped char;

						char chNext = this.getChar(intPtr+1);
						// This branch is reached only for a backslash, so \" consumes the quote
						// before it can open or close a quoted field. Escapes are converted inside
						// quoted fields too. An unknown escape, or a backslash at the end of data
						// (next char 0), keeps the backslash, and the next char is read normally.
						if(chNext == '"') {
							//escaped quote
							buf.append("\"");
							intPtr++;
						} else if (chNext == 'r') {
							buf.append("\r");
							intPtr++;
						} else if (chNext == 'n') {
							buf.append("\n");
							intPtr++;
						} else if (chNext == '\\') {
							buf.append("\\");
							intPtr++;
						} else {
							//unknown escape: keep the backslash
							buf.append(chCurrent);
						}
					} else { //character of a field
						buf.append(chCurrent); // Add char to buffer
					}
				}
			} else { //after a quoted field, skip chars until the next separator or line break
				// If a new field is found
				if (chCurrent == this.chSeparator) {
					bFound = true; // Mark as found, create new field next loop
				} else if (chCurrent == '\r' || chCurrent == '\n') {
					//the quoted field ended the line: move on to the next line,
					//counting \r\n once
					bFound = true;
					++intLine;
					if(chCurrent == '\r' && this.getChar(intPtr+1) == '\n')
						intPtr++;
				}
			}

			// Increase the counter
			intPtr++;
		}

		//add the last field to the last line
		//if there's something in the buffer or pointer is at [separator][eof]
		//otherwise ignore
		if(buf.length() > 0 || this.getChar(intPtr-1) == this.chSeparator) {
			// The trailing-separator test gives ",," its third, empty field. On empty data
			// getChar(-1) returns 0, so nothing is added. After a limit stop the buffer is empty
			// and the previous char is a line break.
			arReturn.get(intLine).add(buf.toString().trim());
		}

		int intNumLines = arReturn.size();
		// Empty data yields a 0x0 array.
		if(intNumLines == 0)
			return new String[0][0];

		// The first line sets the width: longer lines are cut, and shorter ones keep null in their
		// missing fields.
		int intNumFields = arReturn.get(0).size();
		String[][] arFinal = new String[intNumLines][intNumFields];
		for(int intLine2 = 0; intLine2 < intNumLines; intLine2++) {
			for(int intField2 = 0; intField2 < intNumFields; intField2++) {
				try {
					arFinal[intLine2][intField2] = arReturn.get(intLine2).get(intField2);
				} catch(IndexOutOfBoundsException e) {
					//missing fields stay null
				}
			}
		}

		return arFinal;
	}

	/**
	 * Gets the character at the specified position of the string to parse.
	 *
	 * @param   intPos  Position of the requested character. Starts with 0
	 *
	 * @return  Requested character, or 0 if position is out of range
	 */
	public char getChar(int intPos)
	{
		char[] arTemp = new char[1];
		try {
			// Any position out of range, negative included, throws here and yields 0. The
			// lookaheads in parseData rely on this at the end of data.
			this.strData.getChars(intPos, intPos+1, arTemp, 0);
		} catch(StringIndexOutOfBoundsException e) {
			return 0;
		}
		return arTemp[0]; //only 1 char to get, position 0
	}

	/**
	 * Count the number of non-overlapping occurences of strPattern in strString
	 *
	 * @param strString Search in this string
	 * @param strPattern  String to search for
	 * @return Number of times strPattern was found in strString
	 */
	public static int countOccurences (String strString, String strPattern) {
		// With an empty pattern indexOf would keep returning the same index, so the loop would
		// never end.
		if(strPattern.length() == 0)
			return 0;
		int intCount = 0;
		int intLastIndex = -1;
		while (true) {
			// indexOf treats the starting -1 as 0.
			intLastIndex = strString.indexOf(strPattern, intLastIndex );
			if(intLastIndex == -1) { // No more found
				return intCount;
			}

			intCount++;
			// Matches do not overlap: "aaaa" with "aa" counts 2.
			intLastIndex += strPattern.length(); //new search has to start behind previous field

			if(intLastIndex >= strString.length())
				return intCount;
		}
	}
}
