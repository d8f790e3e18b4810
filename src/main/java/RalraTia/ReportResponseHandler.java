/*
 * Runs a report request in one of two ways, chosen by whether the download parameter is empty.
 * Without it, the request is sent over an HttpConnection whose response chunks reach onDataChunk
 * and are fed incrementally to an XML parser that emits rows through a RowCallback. With it, a zip
 * is downloaded or read from a test file, its entries are extracted into an in-memory buffer
 * through onBodyChunk, and the decoded text is parsed as CSV, emitting one row per data line.
 * Parser errors raised inside callbacks are stored in error and rethrown once sending finishes.
 */
package RalraTia;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReportResponseHandler
implements TransferListener, QueryExecutable, ExtractionListener, ResultProcessor
{
	/**
	 * Searched case-insensitively in the captured response sample; a match turns a failed query
	 * into a record-not-found error.
	 */
	private static final String[] ERROR_MESSAGES =
	{
		"No Record found",
		"ID is invalid"
	};
	
	private final ConnectorContext context;
	private XmlResponseParser xmlParser;
	/**
	 * Set by onDataChunk when feeding the parser throws; once it is set, later chunks are ignored.
	 */
	private Exception error = null;
	/**
	 * Filled with extracted content in onBodyChunk; processBytes decodes it as UTF-8 after every
	 * entry is extracted.
	 */
	private ByteArrayOutputStream buffer =
		new ByteArrayOutputStream();
	/**
	 * Takes whole chunks while its length is under 1000, so the chunk that crosses that length is
	 * kept in full.
	 */
	private ByteAccumulator responseSample = new ByteAccumulator();
	/**
	 * Multiplied by 1048576 in onBodyChunk, so the default of 2 allows logging until the buffer
	 * passes 2 MiB.
	 */
	private int unzippedSize;

	/**
	 * Header names, compared after Strings.normalize, whose "--" cells are replaced with null.
	 */
	private static final String[] QUALITY_FIELDS =
	{
		"qualityscore",
		"expectedctr",
		"adrelevance",
		"landingpageexperience",
		"historicalqualityscore",
		"historicalexpectedctr",
		"historicaladrelevance",
		"historicallandingpageexperience"
	};

	public ReportResponseHandler(
		ConnectorContext context)
	{
		this.context = context;
	}

	@Override
	public void execute(
		QueryParameters p)
	throws QueryException
	{
		HttpRequestSettings settings = new HttpRequestSettings(
			p.getUrl(),
			HttpOptions.fromParameters(p));
		settings.setLogger(this.context.getLogger());
		// parseIntOr is given 2 as the fallback value.
		unzippedSize = Strings.parseIntOr(
			p.getValue("unzippedSize"), 2);
		if (Strings.isEmpty(p.getValue("download")))
		{
			settings.setContentType("text/xml; charset=utf-8");
			// The SOAPAction header is added only when soapAction is non-empty.
			if (!Strings.isEmpty(p.getValue("soapAction")))
				settings.addHeader("SOAPAction", p.getValue("soapAction"));

			String method = p.getValue("requestType");

			HttpConnection connection = new HttpConnection(settings);
			connection.setListener(this);
			this.xmlParser = new XmlResponseParser(p);
			this.xmlParser.setMode(ParseMode.INCREMENTAL);
			// Only GET requests load the internal-name and aggregate mappings; if either is
			// non-empty, automatic columns are turned off.
			if (method.equals("GET"))
			{
				Hashtable names = collectParams(p, null, "other:internalname");
				this.xmlParser.setInternalNames(names);
				this.xmlParser.setUseInternalNames(true);

				Hashtable aggregates = collectParams(p, null, "other:aggregate");
				xmlParser.setAggregates(aggregates);
				if (names.size() != 0 || aggregates.size() != 0)
					xmlParser.setAutoColumns(false);
			}

			RowCallback callback = new RowCallback(p);
			xmlParser.setCallback(callback);

			ArrayList repeatElements = new ArrayList();
			// Every repeatElementXPath value is added before any subRepeatElement value, and the
			// parser receives them in that order.
			for (String key : new String[] { "repeatElementXPath", "subRepeatElement" })
				for (int i=0; i<p.getCount(key); i++)
					repeatElements.add(p.getItem(key, i));

			xmlParser.setRepeatElements(repeatElements);
			try
			{
				connection.setBody(p.getValue("postData"));
				connection.send();
				// An error captured by the callback during send is rethrown inside the try, so the
				// catch below can inspect it when it is a QueryException.
				if (callback.getError() != null)
					throw callback.getError();
			}
			catch (QueryException ex)
			{
				// A 404 or an empty sample skips the check; otherwise the first matching pattern
				// turns ex into a record-not-found error carrying the parsed message.
				if (connection.getStatusCode() != 404 && responseSample.length() > 0)
				{
					String sample = responseSample.toText();
					for (String pattern : ERROR_MESSAGES)
					{
						if (Strings.containsText(sample, pattern, true))
							throw ErrorFactory.recordNotFound(ErrorParser.parse(ex).getMessage(), ex);
					}
				}
				throw ex;
			}
			finally
			{
				// The parser's finish runs after close in every case, including when send or the
				// rethrow failed.
				connection.close();
				this.xmlParser.finish();
			}
			// Parser errors from onDataChunk do not stop the send; they surface only here, after
			// the connection is closed.
			if (error != null) throw Errors.toQueryException(error, QueryLanguage.CORE);
		}
		else
		{
			settings.setAccept("application/zip");
			HttpConnection connection = new HttpConnection(settings);
			try
			{
				// A non-empty __httptestfile reads the body from a test file instead of issuing a
				// GET.
				if (!Strings.isEmpty(p.getValue("__httptestfile")))
				{
					processBytes(
						(new HttpDownloader()).readTestFile(connection), p);
				}
				else
				{
					processBytes(
						(new HttpDownloader()).download(connection, "GET"), p);
				}
			}
			finally
			{
				connection.close();
			}
		}
	}

	private Hashtable collectParams(
		QueryParameters p,
		Hashtable values,
		String node)
	throws QueryException
	{
		if (values == null)
			values = new Hashtable();

		// Items under node alternate key and value, so i steps by two: items [a, x, b, y] give
		// {a=x, b=y}.
		for (int i=0; i < p.getCount(node); i+=2)
			values.put(p.getItem(node, i), p.getItem(node, i+1));
		return values;
	}

	private void processBytes(
		byte[] respBytes,
		QueryParameters p)
	throws QueryException
	{
		ZipExtractor zip = new ZipExtractor(this);
		zip.setInput(respBytes);
		// Entries are extracted to an empty path; the content this class keeps is what arrives in
		// onBodyChunk and is written to buffer.
		zip.configure("WriteToProgressEvent=True");
		try
		{
			zip.open();
			for (int i=0; i < zip.getEntryCount(); i++)
				zip.extract(i, "");
		}
		finally
		{
			zip.close();
		}
		// All entries share one buffer, so several zip entries are parsed as a single CSV text.
		String toProcess =
			Strings.decode(buffer.toByteArray(), "utf-8");
		parseCsv(toProcess, p);
	}

	private void parseCsv(String csv, QueryParameters p)
	throws QueryException
	{
		HashMap metadata = new HashMap();
		CsvParser parser;
		p.getOutput().setUseHeaderMap(true);
		parser = new CsvParser(csv, ",", "\r\n", true);
		Vector rows = parser.getRows(0, -1);
		Vector headers = parser.getHeaders();

		// Maps each normalized header name to its column index; a byte-order mark is removed from
		// the first header before normalizing so that name can still match.
		for (int i = 0; i < headers.size(); i++)
			metadata.put(Strings.normalize(i == 0 ? Strings.replace(headers.get(i).toString(), "\ufeff", "") : headers.get(i).toString()), i);

		ArrayList<Integer> qualityFields = indexQualityColumns(metadata);

		// Row 0 is skipped; each later row is emitted with the same header map after its "--"
		// quality cells are cleared.
		for (int i=1; i < rows.size(); i++)
		{
			Vector row = (Vector)rows.get(i);
			nullifyDashes(row, qualityFields);
			
			p.getOutput().setRow(row);
			p.getOutput().setColumns(metadata);
			p.emitRow();
		}
	}

	private ArrayList<Integer> indexQualityColumns(HashMap metadata)
	{
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for (String field : QUALITY_FIELDS)
			if (metadata.containsKey(field))
				indexes.add((Integer)metadata.get(field));
		return indexes;
	}

	private void nullifyDashes(Vector row, ArrayList<Integer> indexes)
	{
		// Only the listed quality columns are checked; a "--" cell there becomes null, while other
		// columns keep "--".
		for (int index : indexes)
			if (Strings.equalsIgnoreCase((String)row.get(index), "--"))
				row.set(index, null);
	}

	@Override
	public void onBodyChunk(
		byte[] block,
		String name,
		long bytesDone,
		int percent)
	{
		if (block != null)
		{
			buffer.write(block, 0, block.length);
			// Every chunk is buffered, but the size test comes after the write, so the chunk that
			// takes the buffer past the limit is not logged, and neither is anything after it.
			if (buffer.size() <= 1048576 * unzippedSize &&
			block.length > 0 && this.context != null &&
			this.context.getLogger() != null)
			{
				this.context.getLogger().log(
					3,
					LogCategory.RESPONSE,
					"[Unzipped response] " +
					Strings.toPrintable(block));
			}
		}
	}

	@Override
	public void onDataChunk(int direction, long bytesSoFar, int percent, byte[] rawData)
	{
		// Only direction 1 chunks are handled, and none once an error has been stored.
		if (direction == 1 && this.error == null)
		{
			try
			{
				if (responseSample.length() < 1000)
					responseSample.append(rawData);

				xmlParser.feed(rawData);
			}
			catch (Exception ex)
			{
				error = ex;
			}
		}
	}

	/**
	 * The remaining listener callbacks do nothing, and getLabel returns an empty string.
	 */
	@Override
	public void onStatusText(int statusIndex, String text){}
	@Override
	public void onNamedEntry(String name, int startIndex, String value){}
	@Override
	public void onWarning(int code, String value){}
	@Override
	public void onCode(int codeSequenceIndex){}
	@Override
	public void onError(int code, String value){}
	@Override
	public void onPair(String key, String value){}
	@Override
	public void onTriple(int first, String key, String value){}
	@Override
	public void onFlags(String key, boolean[] isManualValue){}
	@Override
	public void onRecord(String headerTag, String headerMarker, String subTagStartId, String subTagEndId, String customContent, boolean isManualValue){}
	@Override
	public void onBinaryRecord(byte[] headerTag, String headerMarker, String subTagStartId, String subTagEndId, boolean[] isManualValue){}
	@Override
	public void onText(String text){}
	@Override
	public void onCount(int count){}
	@Override
	public void onEntry(String columnName, int rowIndex, String rowValue){}
	@Override
	public void onDetail(ReportResponse detail) throws QueryException{}
	@Override
	public String getLabel(){ return ""; }
	@Override
	public void onFlagSet(int attributeIndex, boolean[] isManualValue){}
	@Override
	public void onIndex(int rowIndex){}
	@Override
	public void onRange(String columnName, int startIndex, int endIndex, String lowerValue, boolean[] isManualValue){}
	@Override
	public void onArrayFlags(String[] values, boolean[] isManualValue){}
	@Override
	public void onArray(int offset, String[] values){}
}
