package RalraTia;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReportResponseHandler
implements TransferListener, QueryExecutable, ExtractionListener, ResultProcessor
{
	private static final String[] ERROR_MESSAGES =
	{
		"No Record found",
		"ID is invalid"
	};
	
	private final ConnectorContext request;
	private XmlResponseParser tracker;
	private Exception error = null;
	private ByteArrayOutputStream buffer =
		new ByteArrayOutputStream();
	private ByteAccumulator responseSample = new ByteAccumulator();
	private int unzippedSize;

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
		ConnectorContext pipeline)
	{
		this.request = pipeline;
	}

	@Override
	public void execute(
		QueryParameters p)
	throws QueryException
	{
		HttpRequestSettings r = new HttpRequestSettings(
			p.getUrl(),
			HttpOptions.fromParameters(p));
		r.setLogger(this.request.getLogger());
		unzippedSize = Strings.parseIntOr(
			p.getValue("unzippedSize"), 2);
		if (Strings.isEmpty(p.getValue("download")))
		{
			r.setContentType("text/xml; charset=utf-8");
			if (!Strings.isEmpty(p.getValue("soapAction")))
				r.addHeader("SOAPAction", p.getValue("soapAction"));

			String method = p.getValue("requestType");

			HttpConnection s = new HttpConnection(r);
			s.setListener(this);
			this.tracker = new XmlResponseParser(p);
			this.tracker.setMode(ParseMode.INCREMENTAL);
			if (method.equals("GET"))
			{
				Hashtable names = collectParams(p, null, "other:internalname");
				this.tracker.setInternalNames(names);
				this.tracker.setUseInternalNames(true);

				Hashtable merge = collectParams(p, null, "other:aggregate");
				tracker.setAggregates(merge);
				if (names.size() != 0 || merge.size() != 0)
					tracker.setAutoColumns(false);
			}

			RowCallback callback = new RowCallback(p);
			tracker.setCallback(callback);

			ArrayList flatten = new ArrayList();
			for (String key : new String[] { "repeatElementXPath", "subRepeatElement" })
				for (int i=0; i<p.getCount(key); i++)
					flatten.add(p.getItem(key, i));

			tracker.setRepeatElements(flatten);
			try
			{
				s.setBody(p.getValue("postData"));
				s.send();
				if (callback.getError() != null)
					throw callback.getError();
			}
			catch (QueryException ex)
			{
				if (s.getStatusCode() != 404 && responseSample.length() > 0)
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
				s.close();
				this.tracker.finish();
			}
			if (error != null) throw Errors.toQueryException(error, QueryLanguage.CORE);
		}
		else
		{
			r.setAccept("application/zip");
			HttpConnection s = new HttpConnection(r);
			try
			{
				if (!Strings.isEmpty(p.getValue("__httptestfile")))
				{
					processBytes(
						(new HttpDownloader()).readTestFile(s), p);
				}
				else
				{
					processBytes(
						(new HttpDownloader()).download(s, "GET"), p);
				}
			}
			finally
			{
				s.close();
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

		for (int i=0; i < p.getCount(node); i+=2)
			values.put(p.getItem(node, i), p.getItem(node, i+1));
		return values;
	}

	private void processBytes(
		byte[] respBytes,
		QueryParameters p)
	throws QueryException
	{
		ZipExtractor u = new ZipExtractor(this);
		u.setInput(respBytes);
		u.configure("WriteToProgressEvent=True");
		try
		{
			u.open();
			for (int i=0; i < u.getEntryCount(); i++)
				u.extract(i, "");
		}
		finally
		{
			u.close();
		}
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

		for (int i = 0; i < headers.size(); i++)
			metadata.put(Strings.normalize(i == 0 ? Strings.replace(headers.get(i).toString(), "\ufeff", "") : headers.get(i).toString()), i);

		ArrayList<Integer> qualityFields = indexQualityColumns(metadata);

		for (int i=1; i < rows.size(); i++)
		{
			Vector nx = (Vector)rows.get(i);
			nullifyDashes(nx, qualityFields);
			
			p.getOutput().setRow(nx);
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
		for (int index : indexes)
			if (Strings.equalsIgnoreCase((String)row.get(index), "--"))
				row.set(index, null);
	}

	@Override
	public void onBodyChunk(
		byte[] block,
		String contentType,
		long contentLength,
		int totalLength)
	{
		if (block != null)
		{
			buffer.write(block, 0, block.length);
			if (buffer.size() <= 1048576 * unzippedSize &&
			block.length > 0 && this.request != null &&
			this.request.getLogger() != null)
			{
				this.request.getLogger().log(
					3,
					LogCategory.RESPONSE,
					"[Unzipped response] " +
					Strings.toPrintable(block));
			}
		}
	}

	@Override
	public void onDataChunk(int rawDataIndex, long startOfData, int bytesInLastSegment, byte[] rawData)
	{
		if (rawDataIndex == 1 && this.error == null)
		{
			try
			{
				if (responseSample.length() < 1000)
					responseSample.append(rawData);

				tracker.feed(rawData);
			}
			catch (Exception ex)
			{
				error = ex;
			}
		}
	}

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
