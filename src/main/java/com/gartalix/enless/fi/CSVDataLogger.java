/*
 * Creates a "datalogs" directory if it is missing, then opens a new CSV file named from the
 * current date and time to the second, and writes a ten-column header to it. Each
 * CSVDataLoggerWrite call formats one row and flushes it, and closePrintWriter ends the file. If
 * the file cannot be opened, pw stays null and later writes return at once.
 */
package com.gartalix.enless.fi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CSVDataLogger
{
	/**
	 * Writer for this logger's one CSV file; null when the constructor could not open it.
	 */
	PrintWriter pw;
	/**
	 * Scratch buffer, rebuilt from empty for the header and for each row.
	 */
	StringBuilder csvString;

	public CSVDataLogger()
	{
		// Relative path, so the directory is created under the process working directory.
		File directory = new File("datalogs");

		if (!directory.exists())
		{
			directory.mkdir();
		}

		try
		{
			// PrintWriter(File) creates the file or truncates an existing one, so two loggers
			// created within the same second share one file name.
			pw = new PrintWriter(new File("datalogs/dataLog-" + getDate() + ".csv"));
			csvString = new StringBuilder();
			csvString.append("DataString");
			csvString.append(',');
			csvString.append("Tx Type");
			csvString.append(',');
			csvString.append("Tx Number");
			csvString.append(',');
			csvString.append("Time");
			csvString.append(',');
			csvString.append("Value 1");
			csvString.append(',');
			csvString.append("Value 2");
			csvString.append(',');
			csvString.append("S_Level");
			csvString.append(',');
			csvString.append("Count");
			csvString.append(',');
			csvString.append("Version");
			csvString.append(',');
			csvString.append("Status");
			csvString.append(System.getProperty("line.separator"));

			// The header is only buffered here; it reaches disk with the first row's flush or on
			// close.
			pw.write(csvString.toString());
		}
		catch (FileNotFoundException ex)
		{
			SerialComms.logger.error(ex.getMessage(), ex);
		}
	}

	private String getDate()
	{
		// Pattern day, month, year, then hour, minute, second, giving one distinct name per
		// second.
		return new SimpleDateFormat("ddMMyyyy-HHmmss").format(new Date(System.currentTimeMillis()));
	}

	private String getTime()
	{
		return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
	}

	public void CSVDataLoggerWrite(String dataString, String txType, String txNumber, String time, String value1, String value2, String sLevel, String count, String version, String status)
	{
		// Without a log file (it could not be created) there is nothing to write to.
		if (pw == null)
		{
			return;
		}
		csvString = new StringBuilder();
		
		// Commas in the raw data string are replaced by spaces, so "a,b" is stored as "a b" and
		// stays in the first column.
		if (dataString.contains(","))
		{
			csvString.append(dataString.replace(",", " "));
		}
		else
		{
			csvString.append(dataString);
		}
		
		csvString.append(',');
		csvString.append(txType);
		csvString.append(',');
		csvString.append(txNumber);
		csvString.append(',');
		// The Time column is the wall clock when the row is written, formatted HH:mm:ss.
		csvString.append(getTime());
		csvString.append(',');
		csvString.append(value1);
		csvString.append(',');
		csvString.append(value2);
		csvString.append(',');
		// Parsed as float and cast, which truncates toward zero: "12.7" gives 12 and "-3.9" gives
		// -3; a non-numeric string throws NumberFormatException.
		csvString.append((int) Float.parseFloat(sLevel));
		csvString.append(',');
		csvString.append((int) Float.parseFloat(count));
		csvString.append(',');
		csvString.append(version);
		csvString.append(',');
		// All spaces are removed from the status, so "A B" is written as "AB".
		csvString.append(status.replace(" ", ""));

		csvString.append(System.getProperty("line.separator"));

		pw.write(csvString.toString());
		// Flushing each row keeps the file current even if closePrintWriter is never called.
		pw.flush();
	}

	public void closePrintWriter()
	{
		if (pw != null)
		{
			pw.close();
		}
	}
}
