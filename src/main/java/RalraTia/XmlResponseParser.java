package RalraTia;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.fasterxml.aalto.stax.InputFactoryImpl;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

/**
 * Reads the rows of an XML response: one row for each element at a repeat path. A row's fields are the
 * elements under it whose paths are mapped to column names (internal names; aggregates join the values of
 * all matches with commas) or, with auto columns, its leaf children by local name. Paths are compared by
 * local names. The response is given a part at a time as it arrives and read once: in incremental mode each
 * row is handed on as it closes, in any other mode all rows when the response is finished. No DTD is read.
 */
public class XmlResponseParser {

	private ParseMode mode = ParseMode.INCREMENTAL;
	private final Hashtable<String, String> internalNames = new Hashtable<String, String>();
	private final Hashtable<String, String> aggregates = new Hashtable<String, String>();
	private final ArrayList<String> repeatPaths = new ArrayList<String>();
	private boolean useInternalNames;
	private boolean autoColumns = true;
	private RowCallback callback;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final AsyncXMLStreamReader<AsyncByteArrayFeeder> reader;
	private final ArrayList<String> path = new ArrayList<String>();
	private final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
	private final ArrayList<Boolean> hasChildren = new ArrayList<Boolean>();
	private LinkedHashMap<String, String> row = null;
	private int rowDepth = 0;

	/** A parser for the response to the request with these parameters. */
	public XmlResponseParser(QueryParameters params) {
		InputFactoryImpl factory = new InputFactoryImpl();
		// Set on the factory before the reader is created from it.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		reader = factory.createAsyncForByteArray();
	}

	public void setMode(ParseMode mode) {
		this.mode = mode;
	}

	public void setInternalNames(Hashtable names) {
		putPaths(internalNames, names);
	}

	public void setUseInternalNames(boolean useInternalNames) {
		this.useInternalNames = useInternalNames;
	}

	public void setAggregates(Hashtable names) {
		putPaths(aggregates, names);
	}

	public void setAutoColumns(boolean autoColumns) {
		this.autoColumns = autoColumns;
	}

	public void setCallback(RowCallback callback) {
		this.callback = callback;
	}

	public void setRepeatElements(ArrayList paths) {
		for (Object path : paths)
			repeatPaths.add(normalizePath((String)path));
	}

	/** Takes the next part of the response; in incremental mode, hands on the rows closed in it. */
	public void feed(byte[] data) {
		// Any other mode, null included, only collects the bytes; nothing is read until finish.
		if (mode == ParseMode.INCREMENTAL)
			parse(data);
		else
			pending.write(data, 0, data.length);
	}

	/** Ends the response: reads the rest of it and hands on its rows. */
	public void finish() {
		// In incremental mode pending is empty and this feeds nothing.
		parse(pending.toByteArray());
		// Input must be ended after the last bytes, or the reader keeps reporting EVENT_INCOMPLETE
		// for the final events.
		reader.getInputFeeder().endOfInput();
		// Feeds nothing; it drains the events left once input has ended.
		parse(new byte[0]);
	}

	private void parse(byte[] data) {
		try {
			if (data.length > 0)
				reader.getInputFeeder().feedInput(data, 0, data.length);
			while (reader.hasNext()) {
				int event = reader.next();
				// The fed bytes are used up mid-token, such as inside a two-byte UTF-8 character.
				// path, texts and row are fields, so the next feed resumes where this one stopped.
				if (event == AsyncXMLStreamReader.EVENT_INCOMPLETE)
					break;
				if (event == XMLStreamConstants.START_ELEMENT) {
					// The parent now has an element child, so it is not a leaf.
					if (!hasChildren.isEmpty())
						hasChildren.set(hasChildren.size() - 1, true);
					path.add(reader.getLocalName());
					texts.add(new StringBuilder());
					hasChildren.add(false);
					// Only the outermost match starts a row; a repeat path inside an open row is
					// read as a field. Paths are local names, as normalizePath makes them.
					if (row == null && repeatPaths.contains(String.join("/", path))) {
						row = newRow();
						rowDepth = path.size();
					}
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
					// Text outside the root element has nowhere to go and is dropped.
					if (!texts.isEmpty())
						texts.get(texts.size() - 1).append(reader.getText());
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					// An element's value is all the text under it: each closed element appends its
					// text to its parent's.
					String value = texts.remove(texts.size() - 1).toString();
					boolean leaf = !hasChildren.remove(hasChildren.size() - 1);
					if (!texts.isEmpty())
						texts.get(texts.size() - 1).append(value);
					String current = String.join("/", path);
					// Mapped fields come from any depth below the row element, auto columns only
					// from its direct leaf children.
					if (row != null && path.size() > rowDepth)
						addField(row, current, value, leaf && path.size() == rowDepth + 1 ? reader.getLocalName() : null);
					// The row ends when its own element closes. A callback must be set before
					// then, or this throws NullPointerException.
					if (row != null && path.size() == rowDepth) {
						callback.onRow(row);
						row = null;
					}
					path.remove(path.size() - 1);
				}
			}
		} catch (XMLStreamException ex) {
			// a response that is no well-formed XML gives the rows read before the fault
		}
	}

	private LinkedHashMap<String, String> newRow() {
		LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
		// Mapped columns start as null, so every row has their keys even when an element is
		// missing.
		if (useInternalNames)
			for (Enumeration<String> e = internalNames.elements(); e.hasMoreElements(); )
				row.put(e.nextElement(), null);
		for (Enumeration<String> e = aggregates.elements(); e.hasMoreElements(); )
			row.put(e.nextElement(), null);
		return row;
	}

	private void addField(LinkedHashMap<String, String> row, String path, String value, String autoName) {
		// One path can feed both an internal name and an aggregate.
		if (useInternalNames && internalNames.containsKey(path))
			row.put(internalNames.get(path), value);
		String aggregate = aggregates.get(path);
		if (aggregate != null)
			row.put(aggregate, row.get(aggregate) == null ? value : row.get(aggregate) + "," + value);
		// An auto column never replaces a mapped column or an earlier sibling of the same name:
		// the first wins.
		if (autoColumns && autoName != null && !row.containsKey(autoName))
			row.put(autoName, value);
	}

	private static void putPaths(Hashtable<String, String> target, Hashtable names) {
		// Keys are normalized as repeat paths are, so prefixed or slash-led paths match the
		// local-name paths the reader builds.
		for (Object path : names.keySet())
			target.put(normalizePath((String)path), (String)names.get(path));
	}

	/** The path's local names joined by "/", without leading or trailing "/". */
	private static String normalizePath(String path) {
		ArrayList<String> steps = new ArrayList<String>();
		for (String step : path.split("/"))
			if (step.length() > 0)
				steps.add(ErrorParser.localName(step));
		return String.join("/", steps);
	}
}
